package app.drawable;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableWrapperTest {

    /**
     * Counts only the redraw requests that reach the wrapper's callback; scheduling calls are
     * ignored.
     */
    static class Counting implements Drawable.Callback {
        int invalidations;
        @Override public void invalidateDrawable(Drawable who) { invalidations++; }
        @Override public void scheduleDrawable(Drawable who, Runnable what, long when) {}
        @Override public void unscheduleDrawable(Drawable who, Runnable what) {}
    }

    /** Bounds, level, state and visibility go to the inner drawable, whose redraw requests come out as the wrapper's own. */
    @Test
    public void forwardsToInnerAndReportsItsRedraws() {
        ColorDrawable inner = new ColorDrawable(0xFF00FF00);
        DrawableWrapper wrapper = new DrawableWrapper(inner);
        Counting callback = new Counting();
        wrapper.setCallback(callback);

        wrapper.setBounds(1, 2, 30, 40);
        assertEquals(new Rect(1, 2, 30, 40), inner.getBounds());
        wrapper.setLevel(7);
        assertEquals(7, inner.getLevel());
        wrapper.setAlpha(0x80);
        assertEquals(0x80, inner.getAlpha());

        // Reset because the setters above may already have asked for redraws; from here only the
        // inner drawable's own requests are counted.
        callback.invalidations = 0;
        inner.invalidateSelf();
        assertEquals(1, callback.invalidations);

        ColorDrawable other = new ColorDrawable();
        wrapper.setDrawable(other);
        inner.invalidateSelf(); // detached: no longer reaches the wrapper
        other.invalidateSelf();
        // Two: one from the first inner drawable before the swap and one from its replacement. The
        // detached drawable adds none.
        assertEquals(2, callback.invalidations);

        // Hiding the wrapper hides the inner drawable too.
        assertTrue(wrapper.setVisible(false, false));
        assertFalse(other.isVisible());
    }
}
