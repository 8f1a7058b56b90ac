package app.build;

import static org.junit.Assert.*;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidVersionTest {

    @Test
    public void lollipopFromLevel21() {
        // Robolectric's default SDK level here is at least 21.
        assertTrue(AndroidVersion.isAtLeastLollipop());
        int sdk = Build.VERSION.SDK_INT;
        // The finally block restores SDK_INT, so other tests see the real level.
        try {
            // 21 is the first level that must pass, and 20 the last that must fail.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
            assertTrue(AndroidVersion.isAtLeastLollipop());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 20);
            assertFalse(AndroidVersion.isAtLeastLollipop());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
