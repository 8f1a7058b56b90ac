package app.locale;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

class Api21ScriptLookup {

    /**
     * Stays null when the class or method cannot be found; getScript then returns the locale's own
     * script.
     */
    private static Method addLikelySubtagsMethod;

    /**
     * Adds likely subtags first so a bare language like "ar" still yields its script ("Arab").
     * Without the ICU method, or when it fails, the locale's own script is returned, which may be
     * empty.
     */
    public static String getScript(Locale locale) {
        try {
            // Invoked on a null receiver, as the method is static.
            if (addLikelySubtagsMethod != null)
                return ((Locale) addLikelySubtagsMethod.invoke(null, locale)).getScript();

        } catch (IllegalAccessException e) {
            Log.w("ICUCompatApi21", e);
        } catch (InvocationTargetException e) {
            Log.w("ICUCompatApi21", e);
        }
        return locale.getScript();
    }

    // the ICU method is looked up by reflection; it stays null when missing
    static {
        try {
            // Any failure here is only logged, so loading this class never fails.
            addLikelySubtagsMethod = Class.forName("libcore.icu.ICU").getMethod("addLikelySubtags", Locale.class);
        } catch (Exception e) {
            Log.w("ICUCompatApi21", e);
        }
    }
}
