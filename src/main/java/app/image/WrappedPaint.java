package app.image;

import android.graphics.BitmapShader;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import app.render.CanvasRenderer;
import app.render.FontFamily;
import app.render.FontStyle;
import app.render.PaintStyle;
import app.render.PathBuffer;
import app.render.StrokeCap;
import app.render.TextAlignment;

/**
 * A {@link CanvasRenderer} over an Android {@link Paint}: each setting goes to the paint that the
 * canvas then draws with. Starts anti-aliased, filled, with round caps and joins.
 */
class WrappedPaint implements CanvasRenderer {

    /**
     * Package-visible so the canvas draws with this very paint; every setter here affects the next
     * draw.
     */
    final Paint paint;

    WrappedPaint() {
        paint = new Paint();
        // Joins and anti-aliasing have no setter in this class, so they stay round and on; only
        // cap and style can change later.
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * A paint holds no drawing state to keep: its settings already stay until changed, so there is
     * nothing to do here.
     */
    @Override
    public void save() {
    }

    @Override
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    public void setTextAlign(TextAlignment align) {
        // valueOf needs TextAlignment names to match Paint.Align's exactly (LEFT, CENTER, RIGHT);
        // another name throws IllegalArgumentException.
        paint.setTextAlign(Paint.Align.valueOf(align.name()));
    }

    /**
     * Shapes drawn with this paint are filled with the buffer's image, repeated; null removes it.
     */
    @Override
    public void setBitmapShader(PathBuffer bitmap) {
        // A new shader on each call; the image repeats in both directions.
        paint.setShader(bitmap == null ? null : new BitmapShader(GraphicsFactory.getBitmap(bitmap),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public int measureText(String text) {
        // Truncated, not rounded: a width of 41.8 px gives 41.
        return (int) paint.measureText(text);
    }

    @Override
    public void setFont(FontFamily fontFamily, FontStyle fontStyle) {
        Typeface family;
        switch (fontFamily) {
            case DEFAULT_BOLD: family = Typeface.DEFAULT_BOLD; break;
            case MONOSPACE: family = Typeface.MONOSPACE; break;
            case SANS_SERIF: family = Typeface.SANS_SERIF; break;
            case SERIF: family = Typeface.SERIF; break;
            default: family = Typeface.DEFAULT; break;
        }
        int style;
        switch (fontStyle) {
            case BOLD: style = Typeface.BOLD; break;
            case BOLD_ITALIC: style = Typeface.BOLD_ITALIC; break;
            case ITALIC: style = Typeface.ITALIC; break;
            default: style = Typeface.NORMAL; break;
        }
        paint.setTypeface(Typeface.create(family, style));
    }

    @Override
    public void setStyle(PaintStyle style) {
        paint.setStyle(Paint.Style.valueOf(style.name()));
    }

    @Override
    public void setTextSize(float fontSize) {
        paint.setTextSize(fontSize);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getTextHeight(String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Height of the ink of these exact characters, so "ace" is shorter than "Ag"; it is not
        // the line height.
        return bounds.height();
    }

    @Override
    public void setStrokeCap(StrokeCap cap) {
        // As with style and alignment, StrokeCap names must match Paint.Cap's (BUTT, ROUND,
        // SQUARE).
        paint.setStrokeCap(Paint.Cap.valueOf(cap.name()));
    }

    /**
     * Null or no intervals give solid strokes.
     */
    @Override
    public void setDashPattern(float[] intervals) {
        // Phase 0: each stroke begins at the start of the first dash.
        paint.setPathEffect(intervals == null || intervals.length == 0 ? null : new DashPathEffect(intervals, 0));
    }
}
