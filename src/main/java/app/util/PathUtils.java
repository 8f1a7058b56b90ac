package app.util;

import android.util.Patterns;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text helpers for file paths, user names used as path segments and search terms.
 */
public final class PathUtils {

    /**
     * Characters a path segment may not hold: separators, the ones reserved by common file systems
     * and the ones that would change the meaning of the server URL.
     */
    private static final String RESERVED_CHARS = "/\\:*?\"<>|#%";

    private PathUtils() {}

    /**
     * True when the name can be used as one path segment, locally and in the server path
     * {@code <base><login>/sent/<id>.zip}: not empty, not "." or "..", no control or reserved
     * character. Spaces are left to the caller.
     */
    public static boolean isValid(String name) {
        // A null name throws NullPointerException; a name of only spaces passes.
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Control characters are U+0000 to U+001F and U+007F to U+009F; '#' and '%' would
            // start a fragment or an escape in the URL.
            if (Character.isISOControl(c) || RESERVED_CHARS.indexOf(c) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the whole text has the form of an email address.
     */
    public static boolean isValidEmail(String email) {
        // The pattern must match the whole text, so surrounding spaces fail. A null email throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Replaces the last occurrence of target in the path, e.g. the folder just above the file;
     * a path without target is returned unchanged.
     */
    public static String replace(String path, String target, String replacement) {
        // With an empty target the index is the length, so the replacement is appended. E.g.
        // "maps/tmp/a.map", "tmp" and "final" give "maps/final/a.map".
        int index = path.lastIndexOf(target);
        if (index == -1) {
            return path;
        }
        return path.substring(0, index) + replacement + path.substring(index + target.length());
    }

    /**
     * Replaces the ending suffix of the path; a path without that ending is returned unchanged.
     */
    public static String replaceSuffix(String path, String suffix, String replacement) {
        if (!path.endsWith(suffix)) {
            return path;
        }
        // An empty suffix always matches, so the replacement is appended.
        return path.substring(0, path.length() - suffix.length()) + replacement;
    }

    /**
     * Search form of a text: accents removed and lower case, so "Élodie" matches "elodie". Null
     * gives null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits a letter from its accent, e.g. É into E plus a combining mark, which the
        // pattern then drops.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        // A fixed locale keeps the lower-casing the same on every device.
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.FRENCH);
    }
}
