/*
 * Decides whether a locale reads right to left and returns a View layout direction constant. The
 * static initializer picks the strategy once. From API 17 the platform's locale-based answer is
 * used. Before that, RtlBase looks up the locale's script and treats Arabic and Hebrew as right to
 * left. When no script is known, it judges by the first character of the locale's own display
 * name.
 */
package app.locale;

import android.view.View;

import java.util.Locale;

public class RtlHelper {

    /**
     * Locale with empty language and country, which RtlBase answers as left to right without
     * looking up a script.
     */
    public static final Locale rootLocale = new Locale("", "");

    private static RtlBase resolver;

    static {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            resolver = new RtlApi17();
        else
            resolver = new RtlBase();
    }

    public static int getTextDirection(Locale locale) {
        return resolver.getTextDirection(locale);
    }

//----------------------------------------------------------------------------------------------------------------------
//  Internal classes
//----------------------------------------------------------------------------------------------------------------------

    private static class RtlApi17 extends RtlBase {

        @Override // api 17+
        public int getTextDirection(Locale locale) {
            return LayoutDirectionHelper.getLayoutDirection(locale);
        }
    }

    private static class RtlBase {

        private static String arabicScript = "Arab";
        private static String hebrewScript = "Hebr";

        private static int getDirectionalityFromName(Locale locale) {
            // The display name is rendered in the locale's own language, so a right-to-left
            // language yields a right-to-left first letter.
            byte directionality = Character.getDirectionality(locale.getDisplayName(locale).charAt(0));
            return (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) ?
                    View.LAYOUT_DIRECTION_RTL:
                    View.LAYOUT_DIRECTION_LTR;
        }

        public int getTextDirection(Locale locale) {
            int textDirection = View.LAYOUT_DIRECTION_LTR;
            // Null and the root locale both stay at the left-to-right default.
            if (locale != null && !locale.equals(rootLocale)) {
                String script = LocaleScripts.getScript(locale);
                if (script == null) {
                    // no script known: judge by the first character of the locale's display name
                    textDirection = getDirectionalityFromName(locale);
                } else {
                    // Script codes compare case-insensitively. Any other known script leaves the
                    // direction left to right.
                    if (script.equalsIgnoreCase(arabicScript) || script.equalsIgnoreCase(hebrewScript)) {
                        textDirection = View.LAYOUT_DIRECTION_RTL;
                    }
                }
            }
            return textDirection;
        }
    }
}
