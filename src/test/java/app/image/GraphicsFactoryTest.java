package app.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.graphics.GraphicsProvider.ColorValue;
import app.render.CanvasRenderer;
import app.render.PaintStyle;
import app.render.PathBuffer;
import app.render.StrokeCap;
import app.render.TextAlignment;

@RunWith(RobolectricTestRunner.class)
public class GraphicsFactoryTest {

    /**
     * A shared singleton. Each test builds its own paints from it.
     */
    private final GraphicsFactory factory = GraphicsFactory.INSTANCE;

    @Test
    public void colours() {
        // The string reads as #AARRGGBB, so 80 becomes the alpha byte.
        assertEquals(0x80FF0000, factory.parseColor("#80ff0000"));
        assertEquals(Color.WHITE, factory.toArgb(ColorValue.WHITE));
        assertEquals(Color.BLACK, factory.toArgb(ColorValue.BLACK));
        assertEquals(Color.TRANSPARENT, factory.toArgb(ColorValue.TRANSPARENT));
        assertEquals(Color.CYAN, factory.toArgb(ColorValue.CYAN));
    }

    /** Each renderer setting reaches the Android paint. */
    @Test
    public void paintSettings() {
        CanvasRenderer renderer = factory.createPaint();
        // The paint is fetched once before the setters, so the later assertions see the same live
        // object change.
        Paint paint = GraphicsFactory.getPaint(renderer);
        assertTrue(paint.isAntiAlias());
        renderer.setStyle(PaintStyle.STROKE);
        renderer.setTextAlign(TextAlignment.CENTER);
        renderer.setStrokeCap(StrokeCap.BUTT);
        renderer.setColor(0xFF102030);
        renderer.setStrokeWidth(3);
        renderer.setDashPattern(new float[] {4, 2});
        assertEquals(Paint.Style.STROKE, paint.getStyle());
        assertEquals(Paint.Align.CENTER, paint.getTextAlign());
        assertEquals(Paint.Cap.BUTT, paint.getStrokeCap());
        assertEquals(0xFF102030, paint.getColor());
        assertEquals(3f, paint.getStrokeWidth(), 0);
        assertNotNull(paint.getPathEffect());
        // An empty pattern clears the path effect rather than installing an empty dash.
        renderer.setDashPattern(new float[0]);
        assertNull(paint.getPathEffect());
    }

    /** A decoded image gives its size and pixels row by row, and can fill shapes of a paint. */
    @Test
    public void decodeImage() {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.setPixel(1, 2, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the red pixel survives decoding
        // exactly.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);

        PathBuffer image = factory.decode(new ByteArrayInputStream(png.toByteArray()));
        assertEquals(4, image.getWidth());
        assertEquals(3, image.getHeight());
        int[] data = image.getPixels();
        assertEquals(12, data.length);
        // Pixels are row by row: index y * width + x = 2 * 4 + 1 = 9.
        assertEquals(Color.RED, data[2 * 4 + 1]);

        CanvasRenderer renderer = factory.createPaint();
        renderer.setBitmapShader(image);
        assertTrue(GraphicsFactory.getPaint(renderer).getShader() instanceof BitmapShader);
        // A null image removes the shader.
        renderer.setBitmapShader(null);
        assertNull(GraphicsFactory.getPaint(renderer).getShader());
    }
}
