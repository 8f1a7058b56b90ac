package drawablecompat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Drawable that can accept a tint. Similar to {@link Drawable#setTint(int)}, {@link Drawable#setTintList(ColorStateList)}
 * and {@link Drawable#setTintMode(PorterDuff.Mode)}.
 */
public interface TintAwareDrawable {
	/**
	 * Specifies a tint for this drawable as a color integer.
	 *
	 * @param tint Color to use for tinting this drawable
	 *
	 * @see #setTintList(ColorStateList)
	 */
	void setTint(int tint);

	/**
	 * Specifies a tint for this drawable as a color state list.
	 *
	 * @param tint Color state list to use for tinting this drawable, or null to
	 *             clear the tint
	 */
	void setTintList(ColorStateList tint);

	/**
	 * Specifies a tint blending mode for this drawable.
	 *
	 * @param tintMode Blending mode to use for tinting this drawable
	 *
	 * @see Drawable#setTintMode(PorterDuff.Mode)
	 */
	void setTintMode(PorterDuff.Mode tintMode);
}
