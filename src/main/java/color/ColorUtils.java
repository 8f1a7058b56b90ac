package color;

import android.graphics.Color;

/**
 * Contains utility methods related to colors.
 */
public class ColorUtils {

	/**
	 * Source-over alpha: the result is opaque if either input is opaque. Example: 128 over 128
	 * gives 255 - (127 * 127 / 255) = 255 - 63 = 192.
	 */
	private static int alphaComposite(int alpha1, int alpha2) {
		return 255 - (((255 - alpha2) * (255 - alpha1) / 255));
	}
	
	/**
	 * Blend colors at given channel.
	 * 
	 * @param c1
	 *            First color.
	 * @param a1
	 *            First alpha.
	 * @param c2
	 *            Second color.
	 * @param a2
	 *            Second alpha.
	 * @param af
	 *            Final alpha.
	 * @return Final color.
	 */
	private static int blendChannel(int c1, int a1, int c2, int a2, int af) {
		// Both inputs fully transparent; returning 0 avoids a division by zero.
		if (af == 0) {
			return 0;
		} else {
			// c1 is weighted by a1, c2 by its alpha scaled by what c1 lets through, then
			// normalised by the final alpha. Integer division truncates toward zero.
			return (255 * c1 * a1 + c2 * a2 * (255 - a1)) / (af * 255);
		}
	}

	/**
	 * Blends two colors together and returns the result.<br>
	 * Alpha blending is performed based on the alpha value of the two given colors.
	 * 
	 * @param c1
	 *            First color.
	 * @param c2
	 *            Second color.
	 * @return The resulting color.
	 */
	public static int blend(int c1, int c2) {
		// c1 is drawn over c2, so swapping the arguments changes the result.
		final int a1 = Color.alpha(c1);
		final int a2 = Color.alpha(c2);
		final int af = alphaComposite(a1, a2);

		final int r = blendChannel(Color.red(c1), a1, Color.red(c2), a2, af);
		final int g = blendChannel(Color.green(c1), a1, Color.green(c2), a2, af);
		final int b = blendChannel(Color.blue(c1), a1, Color.blue(c2), a2, af);

		return Color.argb(af, r, g, b);
	}

	/**
	 * Return an ARGB color by replacing the alpha value.
	 * 
	 * @param color
	 *            The color to change the alpha value from.
	 * @param alpha
	 *            The new alpha value.
	 * @return The new color.
	 * @throws IllegalArgumentException
	 *             If the alpha value is not between 0 and 255.
	 */
	public static int withAlpha(int color, int alpha) {
		if (alpha < 0 || alpha > 0xFF) {
			throw new IllegalArgumentException("alpha must be between 0 and 255.");
		}

		// Keeps RGB and replaces the top byte. Example: 0x80FF0000 with alpha 0x40 gives
		// 0x40FF0000.
		return color & 0x00FFFFFF | alpha << 24;
	}

}
