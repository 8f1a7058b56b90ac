/*
 * Returns a locale's writing script through one resolver, chosen once by the platform level in the
 * static initializer. Lollipop and later delegate to Api21ScriptLookup, and earlier levels go
 * through the reflective ICU bridge. Every getScript call then uses that same resolver.
 */
package app.locale;

import java.util.Locale;

public class LocaleScripts {

    static class ScriptApi21 implements ScriptResolver {

        @Override
        public String resolveScript(Locale locale) {
            return Api21ScriptLookup.getScript(locale);
        }
    }

    static class ScriptLegacy implements ScriptResolver {

        @Override
        public String resolveScript(Locale locale) {
            return IcuScriptBridge.getLocaleScript(locale);
        }
    }

    interface ScriptResolver {
        String resolveScript(Locale locale);
    }

    private static ScriptResolver resolver;

    static {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            resolver = new ScriptApi21();
        } else {
            resolver = new ScriptLegacy();
        }
    }

    public static String getScript(Locale locale) {
        return resolver.resolveScript(locale);
    }
}
