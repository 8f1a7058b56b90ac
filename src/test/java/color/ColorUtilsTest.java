package color;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    /** The first colour is laid over the second with source-over alpha. */
    @Test
    public void blendLaysFirstOverSecond() {
        assertEquals(0xFFFF0000, ColorUtils.blend(0xFFFF0000, 0xFF0000FF));
        // Red at alpha 0x80 over opaque blue: red 255 × 128/255 = 0x80, blue 255 × 127/255 = 0x7F.
        assertEquals(0xFF80007F, ColorUtils.blend(0x80FF0000, 0xFF0000FF));
        // Alpha is 128 + 128 × 127/255 ≈ 0xC0. The channels are divided by it, e.g. red 128 ×
        // 255/192 ≈ 0xAA.
        assertEquals(0xC0AA0054, ColorUtils.blend(0x80FF0000, 0x800000FF));
        assertEquals(0x800000FF, ColorUtils.blend(0x00FF0000, 0x800000FF));
        // Two transparent colours give 0 rather than dividing by a zero alpha.
        assertEquals(0, ColorUtils.blend(0x00FF0000, 0x000000FF));
    }

    @Test
    public void withAlphaReplacesAlphaInRangeOnly() {
        assertEquals(0x40FF0000, ColorUtils.withAlpha(0x80FF0000, 0x40));
        assertEquals(0xFF123456, ColorUtils.withAlpha(0x00123456, 255));
        assertEquals(0x00123456, ColorUtils.withAlpha(0xFF123456, 0));
        // Alpha must lie in 0..255; either bound crossed by one throws.
        for (int bad : new int[] {-1, 256}) {
            try {
                ColorUtils.withAlpha(0, bad);
                fail("alpha " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
