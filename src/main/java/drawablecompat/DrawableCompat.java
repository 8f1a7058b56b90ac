package drawablecompat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Helper for accessing features in {@link Drawable}.
 */
public class DrawableCompat {

    /**
     * Interface implemented by the different api implementations of the wrapper.
     */
    interface DrawableCompatImpl {

        Drawable wrap(Drawable drawable);

        boolean isAutoMirrored(Drawable drawable);

        void setAutoMirrored(Drawable drawable, boolean mirrored);

        void jumpToCurrentState(Drawable drawable);

        void setTint(Drawable drawable, int tint);

        void setTintList(Drawable drawable, ColorStateList tint);

        void setTintMode(Drawable drawable, PorterDuff.Mode tintMode);

        void setHotspot(Drawable drawable, float x, float y);

        void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom);
    }

    /**
     * Base class for implementing the drawable wrapping.
     */
    abstract static class DrawableCompatBase implements DrawableCompatImpl {

        /**
         * These are defaults for platforms without the feature. Mirroring reports false, and
         * mirroring and hotspot setters do nothing.
         */
        @Override
        public boolean isAutoMirrored(Drawable drawable) {
            return false;
        }

        @Override
        public void setAutoMirrored(Drawable drawable, boolean mirrored) {
        }

        /**
         * Below API 21, a tint reaches only drawables implementing TintAwareDrawable. Any other
         * drawable ignores it without error.
         */
        @Override
        public void setTint(Drawable drawable, int tint) {
            TintDrawableHelper.setTint(drawable, tint);
        }

        @Override
        public void setTintList(Drawable drawable, ColorStateList tint) {
            TintDrawableHelper.setTintList(drawable, tint);
        }

        @Override
        public void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
            TintDrawableHelper.setTintMode(drawable, tintMode);
        }

        @Override
        public void setHotspot(Drawable drawable, float x, float y) {
        }

        @Override
        public void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        }
    }

    /**
     * Implementation of drawable wrapping used below Api 17.
     */
    static class DrawableCompatApi11 extends DrawableCompatBase {

        /**
         * Used below API 17. wrap returns a DrawableWrapperApi17 unless the drawable already is
         * one.
         */
        @Override
        public Drawable wrap(Drawable drawable) {
            return JumpStateDrawableHelper.wrap(drawable);
        }

        @Override
        public void jumpToCurrentState(Drawable drawable) {
            JumpStateDrawableHelper.jumpToCurrentState(drawable);
        }
    }

    /**
     * Api 17 implementation of drawable wrapping.
     */
    static class DrawableCompatApi17 extends DrawableCompatApi11 {
    }

    /**
     * Api 19 implementation of drawable wrapping.
     */
    static class DrawableCompatApi19 extends DrawableCompatApi17 {

        /**
         * DrawableWrapperApi19 extends DrawableWrapperApi17, so state jumps are still forwarded.
         */
        @Override
        public Drawable wrap(Drawable drawable) {
            return AutoMirrorDrawableHelper.wrap(drawable);
        }

        @Override
        public boolean isAutoMirrored(Drawable drawable) {
            return AutoMirrorDrawableHelper.isAutoMirrored(drawable);
        }

        @Override
        public void setAutoMirrored(Drawable drawable, boolean mirrored) {
            AutoMirrorDrawableHelper.setAutoMirrored(drawable, mirrored);
        }
    }

    /**
     * Api 21 implementation of drawable wrapping.
     */
    static class DrawableCompatApi21 extends DrawableCompatApi19 {

        /**
         * From API 21, tint and hotspot calls go to the platform drawable. Only wrapper instances
         * go through TintAwareDrawable.
         */
        @Override
        public Drawable wrap(Drawable drawable) {
            return LollipopDrawableHelper.wrap(drawable);
        }

        @Override
        public void setTint(Drawable drawable, int tint) {
            LollipopDrawableHelper.setTint(drawable, tint);
        }

        @Override
        public void setTintList(Drawable drawable, ColorStateList tint) {
            LollipopDrawableHelper.setTintList(drawable, tint);
        }

        @Override
        public void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
            LollipopDrawableHelper.setTintMode(drawable, tintMode);
        }

        @Override
        public void setHotspot(Drawable drawable, float x, float y) {
            LollipopDrawableHelper.setHotspot(drawable, x, y);
        }

        @Override
        public void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
            LollipopDrawableHelper.setHotspotBounds(drawable, left, top, right, bottom);
        }
    }

    /**
     * From API 22, wrap never creates a wrapper. Tint still goes through LollipopDrawableHelper.
     */
    static class DrawableCompatApi22 extends DrawableCompatApi21 {
        @Override
        public Drawable wrap(Drawable drawable) {
            return WrapperlessDrawableHelper.wrap(drawable);
        }
    }

    /**
     * Behaves exactly like DrawableCompatApi22.
     */
    static class DrawableCompatApi23 extends DrawableCompatApi22 {
    }

    /**
     * Select the correct implementation to use for the current platform.
     */
    static DrawableCompatImpl implementation;
    static {
        // Levels are checked from highest down and the first match wins, so a new level must go
        // above the lower ones. This runs once, when the class loads.
        final int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            implementation = new DrawableCompatApi23();
        } else if (version >= 22) {
            implementation = new DrawableCompatApi22();
        } else if (version >= 21) {
            implementation = new DrawableCompatApi21();
        } else if (version >= 19) {
            implementation = new DrawableCompatApi19();
        } else if (version >= 17) {
            implementation = new DrawableCompatApi17();
        } else {
            implementation = new DrawableCompatApi11();
        }
    }

    /**
     * Wrap the given drawable so that it behaves according to the
     * requirements of the latest {@link Build.VERSION#SDK_INT} platform
     * you are running on.  This will return either the original Drawable
     * itself, if it behaves according to the current platform, or a new
     * wrapped Drawable.
     */
    public static Drawable wrap(Drawable drawable) {
        // The result may be the same instance or a new wrapper. Callers must use the returned
        // drawable and must not keep using the argument.
        return implementation.wrap(drawable);
    }

    /**
     * Return whether the drawable should be laid out from right to left in
     * a RTL layout.
     */
    public static boolean isAutoMirrored(Drawable drawable) {
        return implementation.isAutoMirrored(drawable);
    }

    /**
     * Set whether the drawable should be laid out from right to left in a RTL
     * layout.
     */
    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        implementation.setAutoMirrored(drawable, mirrored);
    }

    /**
     * Make this drawable skip to its current state.
     */
    public static void jumpToCurrentState(Drawable drawable) {
        implementation.jumpToCurrentState(drawable);
    }

    /**
     * Applies the specified tint to the drawable. This helper calls
     * setTint internally.
     */
    public static void setTint(Drawable drawable, int tint) {
        implementation.setTint(drawable, tint);
    }

    /**
     * Applies the specified tint list to the drawable. This helper calls
     * setTintList internally.
     */
    public static void setTintList(Drawable drawable, ColorStateList tint) {
            implementation.setTintList(drawable, tint);
    }

    /**
     * Applies the specified tint mode to the drawable. This helper calls
     * setTintMode internally.
     */
    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
            implementation.setTintMode(drawable, tintMode);
    }

    /**
     * Helper for {@link Drawable#setHotspot(float, float)}.
     */
    public static void setHotspot(Drawable drawable, float x, float y) {
            implementation.setHotspot(drawable, x, y);
    }

    /**
     * Helper for {@link Drawable#setHotspotBounds(int, int, int, int)}.
     */
    public static void setHotspotBounds(Drawable drawable, int left, int top, int right,
            int bottom) {
            implementation.setHotspotBounds(drawable, left, top, right, bottom);
    }
}
