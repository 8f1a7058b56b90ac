/*
 * Helpers for Apache HttpEntity content: one closes a streaming entity's input, the other reads
 * the whole body into a byte array.
 */
package app.util.misc;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public final class HttpEntityUtils {
    public static void closeQuietly(HttpEntity entity) {
        try {
            // Non-streaming or null entities are left alone; an IOException from closing is
            // rethrown unchecked through sneakyThrow.
            if (entity != null && entity.isStreaming()) {
                InputStream in = entity.getContent();
                if (in != null) {
                    in.close();
                }
            }

        } catch (IOException ex) {
            throw HttpEntityUtils.<RuntimeException>sneakyThrow(ex);
        }
    }

    public static byte[] toByteArray(final HttpEntity entity) throws IOException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        // A null content stream yields null rather than an empty array.
        InputStream instream = entity.getContent();
        if (instream == null) {
            return null;
        }
        try {
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(
                        "HTTP entity too large to be buffered in memory");
            }
            // The content length only sizes the first buffer; an unknown length, reported as
            // negative, starts at 4096, and the buffer grows as chunks of up to 4096 bytes arrive.
            int i = (int) entity.getContentLength();
            if (i < 0) {
                i = 4096;
            }
            ByteArrayBuffer buffer = new ByteArrayBuffer(i);
            byte[] tmp = new byte[4096];
            int l;
            while((l = instream.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            return buffer.toByteArray();
        } finally {
            // Closed whether reading succeeds or throws.
            instream.close();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
