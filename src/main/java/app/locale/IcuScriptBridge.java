/*
 * Finds a locale's writing script through static methods of the platform's internal ICU class.
 * getLocaleScript first expands the locale string with likely subtags, then asks for the script of
 * the expanded string. Each step has its own fallback, so callers get a string or null rather than
 * an exception. The subtag step passes the plain string on, and the script step returns null.
 */
package app.locale;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

class IcuScriptBridge {

    private static Method getScriptMethod;
    private static Method addLikelySubtagsMethod;

    public static String getLocaleScript(Locale locale) {
        String localeWithSubtags = addLikelySubtags(locale);
        if (localeWithSubtags != null)
            return getScript(localeWithSubtags);

        return null;
    }

    private static String addLikelySubtags(Locale locale) {
        String locString = locale.toString();
        try {
            if (addLikelySubtagsMethod != null)
                return (String) addLikelySubtagsMethod.invoke(null, locString);

        } catch (IllegalAccessException e) {
            Log.w("ICUCompatIcs", e);
        } catch (InvocationTargetException e) {
            Log.w("ICUCompatIcs", e);
        }

        // Reached when the subtag method is absent or its call threw. The unexpanded
        // Locale.toString form, such as "en_US", goes on to getScript.
        return locString;
    }

    private static String getScript(String localeID) {
        try {
            if (getScriptMethod != null)
                return (String) getScriptMethod.invoke(null, localeID);

        } catch (IllegalAccessException e) {
            Log.w("ICUCompatIcs", e);
        } catch (InvocationTargetException e) {
            Log.w("ICUCompatIcs", e);
        }
        return null;
    }

    // the ICU methods are looked up by reflection; they stay null when missing
    static {
        try {
            Class<?> icuClass = Class.forName("libcore.icu.ICU");
            getScriptMethod = icuClass.getMethod("getScript", String.class);
            addLikelySubtagsMethod = icuClass.getMethod("addLikelySubtags", String.class);
        } catch (Exception e) {
            getScriptMethod = null;
            addLikelySubtagsMethod = null;
            Log.w("ICUCompatIcs", e);
        }

    }
}
