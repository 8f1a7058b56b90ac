package drawablecompat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Helper for accessing features in {@link TintAwareDrawable}.
 */
class TintDrawableHelper {

    /**
     * Sets a tint color for a drawable that implements TintAwareDrawable.
     */
    public static void setTint(Drawable drawable, int tint) {
        // A drawable that does not implement TintAwareDrawable, including null, is ignored without
        // error.
        if(drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTint(tint);
        }
    }

    /**
     * Sets a tint list for a drawable that implements TintAwareDrawable.
     */
    public static void setTintList(Drawable drawable, ColorStateList tintList) {
        // A null tintList is passed through, which clears the tint.
        if(drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintList(tintList);
        }
    }

    /**
     * Sets a tint mode for a drawable that implements TintAwareDrawable.
     */
    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        if(drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintMode(tintMode);
        }
    }
}
