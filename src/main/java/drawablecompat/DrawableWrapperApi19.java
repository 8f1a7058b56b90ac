package drawablecompat;

import android.graphics.drawable.Drawable;

/**
 * Helper for accessing {@link Drawable} methods that's part of Api 19+.
 */
class DrawableWrapperApi19 extends DrawableWrapperApi17 {
    DrawableWrapperApi19(Drawable wrapped) {
        super(wrapped);
    }

    /**
     * The mirroring flag lives on the inner drawable, so the wrapper reports and changes that
     * drawable's setting.
     */
    @Override
    public boolean isAutoMirrored() {
        return wrapped.isAutoMirrored();
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        wrapped.setAutoMirrored(mirrored);
    }

}
