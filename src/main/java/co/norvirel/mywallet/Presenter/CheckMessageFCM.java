/*
 * Declares an empty class with no fields or methods.
 */
package co.norvirel.mywallet.Presenter;

public class CheckMessageFCM {
}
