package runtime;

import android.app.Activity;

/**
 * Runtime permission requests, which exist from API 23 on.
 */
public class RuntimePermissions {

    /**
     * Asks the user for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult with the same request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Activity.requestPermissions exists only from API 23, so callers check the level first.
        activity.requestPermissions(permissions, requestCode);
    }
}
