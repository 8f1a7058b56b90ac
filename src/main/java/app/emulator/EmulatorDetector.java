/*
 * Reports an emulator only when the device's build product name exactly matches one of two fixed
 * names.
 */
package app.emulator;

import android.os.Build;

public final class EmulatorDetector {

    private static final String[] emulatorProducts = {"google_sdk", "sdk"};

    public static boolean isEmulator() {
        int numEmulators = emulatorProducts.length;

        for (int i = 0; i < numEmulators; ++i) {
            if (Build.PRODUCT.equals(emulatorProducts[i]))
                return true;
        }

        return false;
    }
}
