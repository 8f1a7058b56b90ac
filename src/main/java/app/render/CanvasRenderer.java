package app.render;

/**
 * Drawing surface; paint settings such as color, style, stroke and font apply to the shapes drawn
 * after them.
 */
public interface CanvasRenderer {

    void save();

    /**
     * Set the width of the stroked line.
     */
    void setStrokeWidth(float width);

    /**
     * Set the text alignment.
     */
    void setTextAlign(TextAlignment align);

    /**
     * Fill the shapes drawn after this with the supplied image.
     */
    void setBitmapShader(PathBuffer bitmap);

    /**
     * Retrieves the width of the given text.
     */
    int measureText(String text);

    /**
     * Set the font family and style.
     */
    void setFont(FontFamily fontFamily, FontStyle fontStyle);

    /**
     * Set the paint style.
     */
    void setStyle(PaintStyle style);

    /**
     * Set the text size.
     */
    void setTextSize(float fontSize);

    /**
     * Set the color of subsequently painted shapes.
     */
    void setColor(int color);

    /**
     * Retrieves the height of the given text.
     */
    int getTextHeight(String text);

    /**
     * Caps the ends of strokes.
     */
    void setStrokeCap(StrokeCap cap);

    /**
     * Sets the dash pattern to paint stroked paths with.
     */
    void setDashPattern(float[] intervals);
}
