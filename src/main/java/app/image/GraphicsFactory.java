/*
 * Supplies Android-backed graphics for the GraphicsProvider interface: colours come from
 * Color.parseColor and Color constants, paints are WrappedPaint objects and decoded images are
 * DecodedBitmap objects. The single instance is INSTANCE, and the two static getters unwrap those
 * objects back to their Android Bitmap and Paint.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.InputStream;

import app.graphics.GraphicsProvider;
import app.render.CanvasRenderer;
import app.render.PathBuffer;

public final class GraphicsFactory implements GraphicsProvider {

    public static final GraphicsFactory INSTANCE = new GraphicsFactory();

    private GraphicsFactory() {}

    @Override
    public int parseColor(String value) {
        return Color.parseColor(value);
    }

    @Override
    public CanvasRenderer createPaint() {
        return new WrappedPaint();
    }

    @Override
    public PathBuffer decode(InputStream in) {
        return new DecodedBitmap(in);
    }

    /**
     * Récupère le Bitmap Android sous-jacent (cast vers l'implémentation concrète)
     */
    public static Bitmap getBitmap(PathBuffer image) {
        // Only valid for images made by this factory's decode; any other PathBuffer implementation
        // throws ClassCastException.
        return ((DecodedBitmap) image).bitmap;
    }

    /**
     * Récupère le Paint Android sous-jacent (cast vers l'implémentation concrète)
     */
    public static Paint getPaint(CanvasRenderer paint) {
        // Only valid for paints made by createPaint; any other CanvasRenderer throws
        // ClassCastException.
        return ((WrappedPaint) paint).paint;
    }

    @Override
    public int toArgb(GraphicsProvider.ColorValue cv) {
        switch (cv) {
            case WHITE: return Color.WHITE;
            case BLACK: return Color.BLACK;
            case TRANSPARENT: return Color.TRANSPARENT;
            case CYAN: return Color.CYAN;
        }
        // A constant added to ColorValue without a case above fails here at runtime rather than at
        // compile time.
        throw new IllegalArgumentException("unknown color value: " + cv);
    }

}
