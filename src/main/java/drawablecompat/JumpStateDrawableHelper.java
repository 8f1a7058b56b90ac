package drawablecompat;

import android.graphics.drawable.Drawable;

/**
 * Helper for accessing Api 11 {@link Drawable} methods.
 */
class JumpStateDrawableHelper {

    /**
     * Wrap the given drawable if it is not already wrapped.
     */
    public static Drawable wrap(Drawable drawable) {
        // An existing wrapper, including a DrawableWrapperApi19, is returned unchanged so it is
        // never wrapped twice.
        if(drawable instanceof DrawableWrapperApi17) {
            return drawable;
        }
        return new DrawableWrapperApi17(drawable);
    }

    /**
     * Make this drawable skip to its current state.
     */
    public static void jumpToCurrentState(Drawable drawable) {
        drawable.jumpToCurrentState();
    }
}
