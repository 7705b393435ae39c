/*
 * Static layout defaults shared across the app: line height 28 and layout width 250.
 */
package velnerel.lib;

public final class DisplayConfig {
	public static float lineHeight = 28;
	public static int layoutWidth  = 250;
}
