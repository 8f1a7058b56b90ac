package app.emulator;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EmulatorDetectorTest {

    /** Only the exact emulator product names count. */
    @Test
    public void emulatorProducts() {
        ShadowBuild.setProduct("sdk");
        assertTrue(EmulatorDetector.isEmulator());
        ShadowBuild.setProduct("google_sdk");
        assertTrue(EmulatorDetector.isEmulator());
        // A product that merely contains "sdk" does not count.
        ShadowBuild.setProduct("sdk_gphone64_x86_64");
        assertFalse(EmulatorDetector.isEmulator());
        ShadowBuild.setProduct("beyond1lte");
        assertFalse(EmulatorDetector.isEmulator());
    }
}
