/*
 * Maps a locale to a layout direction constant through the platform's text utilities.
 */
package app.locale;

import android.text.TextUtils;

import java.util.Locale;

public class LayoutDirectionHelper {

    public static int getLayoutDirection(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
