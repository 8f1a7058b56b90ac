package app.graphics;

import java.io.InputStream;

import app.render.CanvasRenderer;
import app.render.PathBuffer;

/**
 * Makes the platform's colours, paints and images for the renderer.
 */
public interface GraphicsProvider {

    /**
     * Colours the renderer names without a value.
     */
    enum ColorValue {
        /**
         * These carry no value themselves; each one's ARGB on the platform comes from toArgb.
         */
        BLACK,
        CYAN,
        TRANSPARENT,
        WHITE
    }

    /**
     * Parses a colour text such as "#ff0000" or "#80ff0000" into an ARGB value.
     */
    int parseColor(String value);

    /**
     * A new paint with default settings.
     */
    CanvasRenderer createPaint();

    /**
     * Decodes an image from the stream.
     */
    PathBuffer decode(InputStream in);

    /**
     * The ARGB value of a named colour.
     */
    int toArgb(ColorValue cv);
}
