/*
 * Subclasses FileProvider without adding or changing any behaviour.
 */
package co.norvirel.mywallet.Util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
