package drawablecompat;

import android.graphics.drawable.Drawable;

import app.drawable.DrawableWrapper;

/**
 * Helper for accessing {@link Drawable} methods that's part of Api 11 to Api 18.
 */
class DrawableWrapperApi17 extends DrawableWrapper {

    DrawableWrapperApi17(Drawable wrapped) {
        super(wrapped);
    }

    /**
     * The state jump is forwarded, so the inner drawable also skips its state-change animation.
     */
    @Override
    public void jumpToCurrentState() {
        wrapped.jumpToCurrentState();
    }
}
