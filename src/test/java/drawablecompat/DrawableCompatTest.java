package drawablecompat;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableCompatTest {

    /** Records the tint calls that reach it. */
    static class Recording extends ColorDrawable {
        ColorStateList tint;
        PorterDuff.Mode mode;
        boolean jumped;
        @Override public void setTintList(ColorStateList tint) { this.tint = tint; }
        @Override public void setTintMode(PorterDuff.Mode mode) { this.mode = mode; }
        @Override public void jumpToCurrentState() { jumped = true; }
    }

    /**
     * The implementation in place when the test starts; restored after, since tests replace this
     * static field.
     */
    private final DrawableCompat.DrawableCompatImpl platform = DrawableCompat.implementation;

    @After
    public void restore() {
        DrawableCompat.implementation = platform;
    }

    private static BitmapDrawable bitmapDrawable() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    /** On SDK 35 nothing is wrapped, and tint and mirroring reach the platform drawable. */
    @Test
    public void wrapTintAndMirrorOnSdk35() {
        Recording d = new Recording();
        // The same instance comes back: no wrapper is made.
        assertSame(d, DrawableCompat.wrap(d));
        DrawableCompat.setTint(d, Color.RED);
        DrawableCompat.setTintMode(d, PorterDuff.Mode.MULTIPLY);
        assertEquals(Color.RED, d.tint.getDefaultColor());
        assertEquals(PorterDuff.Mode.MULTIPLY, d.mode);

        BitmapDrawable b = bitmapDrawable();
        // A new BitmapDrawable is not auto-mirrored.
        assertFalse(DrawableCompat.isAutoMirrored(b));
        DrawableCompat.setAutoMirrored(b, true);
        assertTrue(DrawableCompat.isAutoMirrored(b));
    }

    /** The wrappers of the older levels pass tint, mirroring and state jumps on to the inner drawable. */
    @Test
    public void olderLevelsWrapAndForward() {
        DrawableCompat.implementation = new DrawableCompat.DrawableCompatApi21();
        Drawable plain = bitmapDrawable();
        // At the API 21 level a BitmapDrawable is returned as it is, while a GradientDrawable gets
        // a wrapper.
        assertSame(plain, DrawableCompat.wrap(plain));
        assertTrue(DrawableCompat.wrap(new GradientDrawable()) instanceof DrawableWrapperApi21);
        Recording inner = new Recording();
        Drawable wrapper = new DrawableWrapperApi21(inner);
        DrawableCompat.setTint(wrapper, Color.BLUE);
        assertEquals(Color.BLUE, inner.tint.getDefaultColor());

        DrawableCompat.implementation = new DrawableCompat.DrawableCompatApi19();
        BitmapDrawable b = bitmapDrawable();
        Drawable mirrored = DrawableCompat.wrap(b);
        assertTrue(mirrored instanceof DrawableWrapperApi19);
        // Wrapping a wrapper returns that wrapper, with no second layer.
        assertSame(mirrored, DrawableCompat.wrap(mirrored));
        DrawableCompat.setAutoMirrored(mirrored, true);
        assertTrue(b.isAutoMirrored());

        DrawableCompat.implementation = new DrawableCompat.DrawableCompatApi11();
        // The API 11 level also keeps an existing wrapper as it is.
        assertSame(mirrored, DrawableCompat.wrap(mirrored));
        Recording old = new Recording();
        DrawableCompat.setTint(old, Color.RED); // not TintAwareDrawable: ignored below API 21
        assertNull(old.tint);
        // The state jump reaches the inner drawable through the wrapper.
        DrawableCompat.jumpToCurrentState(DrawableCompat.wrap(old));
        assertTrue(old.jumped);
    }
}
