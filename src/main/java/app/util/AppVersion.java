package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The installed version of the app, and what was last seen of it: the version the data was synced
 * for, and the version whose what's-new screen was shown. Both are kept in the default preferences
 * by version code.
 */
public final class AppVersion {

    private static final String SAVED_VERSION_KEY = "app_version_code";
    private static final String WHATS_NEW_VERSION_KEY = "whats_new_version_code";

    private AppVersion() {}

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0: only the version name and code are read from the result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The version name, e.g. "2.4.1".
     */
    public static String getVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * True when the installed version differs from the one last saved, a first install included.
     */
    public static boolean isUpdated(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 matches no installed version code, which is positive, so a first install counts as
        // updated.
        return prefs.getInt(SAVED_VERSION_KEY, -1) != getPackageInfo(context).versionCode;
    }

    /**
     * Saves the installed version, so {@link #isUpdated} is false until the next update.
     */
    public static void saveCurrentVersion(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(SAVED_VERSION_KEY, getPackageInfo(context).versionCode).commit();
    }

    /**
     * True once per installed version: the first call for a version records it and returns true,
     * later calls return false.
     */
    public static boolean shouldShowWhatsNew(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getPackageInfo(context).versionCode;
        // Compared before saving, so only the first call for a version sees true.
        if (prefs.getInt(WHATS_NEW_VERSION_KEY, -1) == versionCode) {
            return false;
        }
        // Saved at the check, not when the screen closes, so a version counts as shown even if the
        // screen never finishes.
        prefs.edit().putInt(WHATS_NEW_VERSION_KEY, versionCode).commit();
        return true;
    }
}
