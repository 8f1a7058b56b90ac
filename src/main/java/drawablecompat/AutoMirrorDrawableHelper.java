package drawablecompat;

import android.graphics.drawable.Drawable;

/**
 * Helper for accessing Api 19 {@link Drawable} methods.
 */
class AutoMirrorDrawableHelper {

    /**
     * Wrap the given drawable if necessary so that it can be laid out in a RTL manner.
     */
    public static Drawable wrap(Drawable drawable) {
        // Only a DrawableWrapperApi19 is kept as is. A plain DrawableWrapperApi17 gets wrapped
        // again.
        if (drawable instanceof DrawableWrapperApi19) {
            return drawable;
        } else {
            return new DrawableWrapperApi19(drawable);
        }
    }

    /**
     * Return whether the drawable should be laid out from right to left under RTL directionality.
     */
    public static boolean isAutoMirrored(Drawable drawable) {
        // This calls the platform method directly. It is reached through DrawableCompatApi19,
        // which is chosen only on API 19 and up.
        return drawable.isAutoMirrored();
    }

    /**
     * Set whether the drawable should be laid out from right to left under RTL directionality.
     */
    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }
}
