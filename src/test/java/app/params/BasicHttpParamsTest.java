package app.params;

import static org.junit.Assert.*;

import org.junit.Test;

public class BasicHttpParamsTest {

    @Test
    public void typedParametersWithDefaults() {
        // Setters return the params, so calls chain.
        HttpParams params = new BasicHttpParams()
                .setIntParameter("timeout", 30)
                .setBooleanParameter("keepAlive", true);
        assertEquals(30, params.getIntParameter("timeout", 5));
        assertEquals(5, params.getIntParameter("missing", 5));
        assertTrue(params.getBooleanParameter("missing", true));
        assertTrue(params.isTrue("keepAlive"));
        assertFalse(params.isFalse("keepAlive"));
        assertFalse(params.isTrue("missing"));
        // A missing name counts as false: isTrue is false and isFalse is true.
        assertTrue(params.isFalse("missing"));
    }

    /** A clone holds the same values, and later changes to either leave the other alone. */
    @Test
    public void cloneIsIndependent() throws Exception {
        // Both classes are run, and the clone must keep the subclass.
        for (BasicHttpParams original : new BasicHttpParams[] {new BasicHttpParams(), new SynchronizedHttpParams()}) {
            original.setParameter("charset", "UTF-8");
            BasicHttpParams copy = (BasicHttpParams) original.clone();
            assertEquals(original.getClass(), copy.getClass());
            assertEquals("UTF-8", copy.getParameter("charset"));
            copy.setParameter("charset", "ISO-8859-1");
            // The original changes after cloning; the copy must not see it.
            original.setParameter("extra", 1);
            assertEquals("UTF-8", original.getParameter("charset"));
            assertNull(copy.getParameter("extra"));
        }
    }
}
