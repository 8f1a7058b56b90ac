package drawablecompat;

import android.graphics.drawable.Drawable;

/**
 * Helper for wrapping drawables on Api 22 and up.
 */
class WrapperlessDrawableHelper {

    /**
     * Returns the {@link Drawable} itself without wrapping it.
     */
    public static Drawable wrap(Drawable drawable) {
        // The same instance is returned, so every call reaches the platform drawable directly.
        return drawable;
    }
}
