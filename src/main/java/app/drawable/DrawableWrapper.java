/*
 * Passes drawing, size, padding, state, level, bounds, alpha, filter and tint calls straight to
 * one inner drawable, using DrawableCompat for the calls that differ between platform levels, so a
 * subclass can change only the behaviour it overrides. It also registers itself as the inner
 * drawable's callback, so invalidation and animation scheduling requested by the inner drawable
 * are re-issued as this wrapper's own and reach whatever hosts the wrapper.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import drawablecompat.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * Every method except setDrawable dereferences this, so it must be non-null before the wrapper
     * is drawn or configured; subclasses may read it directly.
     */
    protected Drawable wrapped;

    public DrawableWrapper(Drawable wrapped) {
        setDrawable(wrapped);
    }

    public void setDrawable(Drawable wrapped) {
        // Detaching the old drawable first stops it from still invalidating or scheduling through
        // this wrapper after it has been replaced.
        if (this.wrapped != null) {
            this.wrapped.setCallback(null);
        }
        this.wrapped = wrapped;
        if (this.wrapped != null) {
            this.wrapped.setCallback(this);
        }
    }

    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    public int getOpacity() {
        return wrapped.getOpacity();
    }

    public boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    public int[] getState() {
        return wrapped.getState();
    }

    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    /**
     * Whatever drawable asked, the wrapper invalidates itself, so the request travels up to this
     * wrapper's own callback.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrapped);
    }

    public boolean isStateful() {
        return wrapped.isStateful();
    }

    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(wrapped);
    }

    /**
     * Keeps the inner drawable's bounds equal to the wrapper's, so it draws over the same
     * rectangle.
     */
    protected void onBoundsChange(Rect bounds) {
        wrapped.setBounds(bounds);
    }

    protected boolean onLevelChange(int level) {
        return wrapped.setLevel(level);
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrapped, mirrored);
    }

    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    public void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrapped, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    public boolean setState(int[] stateSet) {
        return wrapped.setState(stateSet);
    }

    public void setTint(int tintColor) {
        DrawableCompat.setTint(wrapped, tintColor);
    }

    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrapped, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrapped, tintMode);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | makes both calls always run, so the inner drawable learns the
        // new visibility even when super already reported a change; the result is true if either
        // side reported one.
        return super.setVisible(visible, restart) | wrapped.setVisible(visible, restart);
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

}
