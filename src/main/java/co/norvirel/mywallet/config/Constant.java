/*
 * Holds mutable static defaults: an altitude value and a CSS-style black color string.
 */
package co.norvirel.mywallet.config;

public class Constant {
	public static double DEFAULT_ALTITUDE = 40;
	public static String DEFAULT_COLOR = "rgb(0, 0, 0)";
}
