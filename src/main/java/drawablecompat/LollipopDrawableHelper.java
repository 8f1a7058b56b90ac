/*
 * Applies API 21 drawable features: wrap wraps only gradient and container drawables, and hotspot
 * calls go straight to the drawable. Tint calls go through TintDrawableHelper for
 * DrawableWrapperApi21 objects and to the platform method for any other drawable.
 */
package drawablecompat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;

/**
 * Helper for accessing and implementing Api 21 {@link Drawable} methods.
 */
class LollipopDrawableHelper {

    public static Drawable wrap(Drawable drawable) {
        // Any other drawable, including null, is returned unwrapped.
        if (drawable instanceof GradientDrawable ||
                drawable instanceof DrawableContainer) {
            return new DrawableWrapperApi21(drawable);
        }
        return drawable;
    }

    /**
     * Passed straight through, with no check for a wrapper.
     */
    public static void setHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    public static void setHotspotBounds(Drawable drawable, int left, int top, int right,
                                        int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    public static void setTint(Drawable drawable, int tint) {
        // TintDrawableHelper applies the tint only if the object implements TintAwareDrawable, and
        // does nothing otherwise.
        if (drawable instanceof DrawableWrapperApi21) {
            TintDrawableHelper.setTint(drawable, tint);
        } else {
            drawable.setTint(tint);
        }
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        // Same routing as setTint; a null list goes to whichever target is chosen.
        if (drawable instanceof DrawableWrapperApi21) {
                TintDrawableHelper.setTintList(drawable, tint);
        } else {
            drawable.setTintList(tint);
        }
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        if (drawable instanceof DrawableWrapperApi21) {
            TintDrawableHelper.setTintMode(drawable, tintMode);
        } else {
            drawable.setTintMode(tintMode);
        }
    }

}
