package app.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * Keeps an activity in the orientation it is shown in.
 */
public final class OrientationLock {

    private OrientationLock() {}

    /**
     * Requests the orientation the screen has now, reversed ones included, so a rotation of the
     * device no longer recreates the activity.
     */
    public static void lockCurrentOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Each case maps the rotation and the shown orientation to a fixed value, reversed ones
        // included, so locking never flips the screen by 180°.
        int orientation;
        // The rotation is counted from the device's natural orientation, portrait for a phone and
        // landscape for a tablet; the configuration tells which of the two is shown now.
        switch (rotation) {
            case Surface.ROTATION_90:
                orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            // ROTATION_0: the natural orientation, as shown.
            default:
                orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }
        // Stays in force until another setRequestedOrientation call, e.g. with
        // SCREEN_ORIENTATION_UNSPECIFIED, releases it.
        activity.setRequestedOrientation(orientation);
    }
}
