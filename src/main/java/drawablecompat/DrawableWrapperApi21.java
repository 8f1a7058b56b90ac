package drawablecompat;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Helper for accessing {@link Drawable} methods that's part of Api 21+. It takes tints as a
 * {@link TintAwareDrawable}, which the wrapper passes on to the inner drawable.
 */
class DrawableWrapperApi21 extends DrawableWrapperApi19 implements TintAwareDrawable {

    DrawableWrapperApi21(Drawable wrapped) {
        super(wrapped);
    }

    /**
     * The outline and dirty bounds are the inner drawable's, so shadows and redraw areas follow its
     * shape.
     */
    @Override
    public void getOutline(Outline outline) {
        // Shadows follow the inner drawable's shape rather than the wrapper's bounds.
        wrapped.getOutline(outline);
    }

    @Override
    public Rect getDirtyBounds() {
        // Redraws cover what the inner drawable reports, even if that goes past its bounds.
        return wrapped.getDirtyBounds();
    }
}
