/*
 * Compatibility helpers: a permission check for the calling process, and a drawable lookup that
 * picks its API by platform level.
 */
package app.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class PermissionHelper {
    public static int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // Checks against this process's pid and uid and returns the Context result code.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static final Drawable getDrawable(Context context, int resId) {
        // Lollipop and later use the separate API 21 class; older versions use the Resources
        // lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return DrawableHelperApi21.getDrawable(context, resId);
        } else {
            return context.getResources().getDrawable(resId);
        }
    }
}
