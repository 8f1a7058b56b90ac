package app.locale;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RtlHelperTest {

    /** Arabic and Hebrew read right to left, other languages, the root locale and none left to right. */
    @Test
    public void arabicAndHebrewAreRightToLeft() {
        assertEquals(View.LAYOUT_DIRECTION_RTL, RtlHelper.getTextDirection(new Locale("ar")));
        assertEquals(View.LAYOUT_DIRECTION_RTL, RtlHelper.getTextDirection(new Locale("he", "IL")));
        assertEquals(View.LAYOUT_DIRECTION_LTR, RtlHelper.getTextDirection(Locale.FRANCE));
        // The root locale and null both fall back to left to right; null is accepted.
        assertEquals(View.LAYOUT_DIRECTION_LTR, RtlHelper.getTextDirection(RtlHelper.rootLocale));
        assertEquals(View.LAYOUT_DIRECTION_LTR, RtlHelper.getTextDirection(null));
    }

    /** A bare language gets its likely script. */
    @Test
    public void scriptOfBareLanguage() {
        // Four-letter script codes as in ISO 15924. A language with no region or script still gets
        // one.
        assertEquals("Arab", LocaleScripts.getScript(new Locale("ar")));
        assertEquals("Hebr", LocaleScripts.getScript(new Locale("he")));
        assertEquals("Latn", LocaleScripts.getScript(Locale.FRENCH));
    }
}
