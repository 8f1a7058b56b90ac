package app.util.misc;

import static org.junit.Assert.*;

import org.apache.http.entity.InputStreamEntity;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MiscUtilsTest {

    @Test
    public void equalsAndHash() {
        assertTrue(EqualsHashUtils.arrayEquals(null, null));
        assertFalse(EqualsHashUtils.arrayEquals(new Object[0], null));
        assertFalse(EqualsHashUtils.arrayEquals(null, new Object[0]));
        assertTrue(EqualsHashUtils.arrayEquals(new Object[] {"a", null}, new Object[] {"a", null}));
        assertFalse(EqualsHashUtils.arrayEquals(new Object[] {"a", null}, new Object[] {"a", "b"}));
        assertFalse(EqualsHashUtils.arrayEquals(new Object[] {"a"}, new Object[] {"a", "b"}));
        // 17 * 37 + 5 = 634.
        assertEquals(634, EqualsHashUtils.combineHash(17, 5));
        // A null object adds 0 to the hash.
        assertEquals(17 * 37, EqualsHashUtils.hashObject(17, null));
        // true adds 1, as in 17 * 37 + 1.
        assertEquals(17 * 37 + 1, EqualsHashUtils.hashBoolean(17, true));
    }

    static class Tracked extends ByteArrayInputStream {
        boolean closed;
        Tracked(byte[] data) { super(data); }
        /**
         * Records the call instead of closing, so the test can check that the stream was closed.
         */
        @Override public void close() { closed = true; }
    }

    /** The whole content is read, also of unknown or large length, and the stream closed. */
    @Test
    public void entityToBytesAndClose() throws Exception {
        // The last byte is non-zero, so a read that stops early fails the comparison; length -1
        // means the length is unknown.
        byte[] big = new byte[10000];
        big[9999] = 7;
        Tracked in = new Tracked(big);
        assertArrayEquals(big, HttpEntityUtils.toByteArray(new InputStreamEntity(in, -1)));
        assertTrue(in.closed);

        Tracked streaming = new Tracked(new byte[1]);
        HttpEntityUtils.closeQuietly(new InputStreamEntity(streaming, 1));
        assertTrue(streaming.closed);
        // A null entity must be accepted without an exception.
        HttpEntityUtils.closeQuietly(null);

        InputStream failing = new InputStream() {
            public int read() { return -1; }
            public void close() throws IOException { throw new IOException("broken"); }
        };
        try {
            // The close failure is expected to reach the caller as an IOException.
            HttpEntityUtils.closeQuietly(new InputStreamEntity(failing, 1));
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }

    @Test
    public void initCauseSetsOnlyTheFirstCause() {
        Exception e = new Exception("outer");
        IllegalStateException cause = new IllegalStateException("inner");
        ThrowableCause.initCause(e, cause);
        assertSame(cause, e.getCause());
        ThrowableCause.initCause(e, new RuntimeException()); // already set: ignored
        assertSame(cause, e.getCause());
    }
}
