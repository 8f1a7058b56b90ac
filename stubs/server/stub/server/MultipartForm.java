/*
 * Stand-in part: reads the multipart/form-data body the app's uploads send (httpmime's
 * MultipartEntity), for the company server's stand-in (CompanyServer).
 */
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of one multipart/form-data body: each part's content by field name, and the file
 * name of the parts that carry one.
 */
public class MultipartForm {

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Map<String, byte[]> values = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();

    /**
     * @param contentType the request's Content-Type, which names the boundary
     */
    public MultipartForm(String contentType, byte[] body) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        // With a line break put in front, every boundary reads "\r\n--boundary".
        byte[] data = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // "--" after the boundary closes the body.
            if (partStart + 2 > data.length || (data[partStart] == '-' && data[partStart + 1] == '-'))
                break;
            int headersEnd = indexOf(data, headerEnd, partStart);
            int next = indexOf(data, delimiter, partStart);
            if (headersEnd < 0 || next < 0)
                break;
            String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                values.put(name.group(1), Arrays.copyOfRange(data, headersEnd + headerEnd.length, next));
                Matcher fileName = FILE_NAME.matcher(headers);
                if (fileName.find())
                    fileNames.put(name.group(1), fileName.group(1));
            }
            start = next;
        }
    }

    /** @return the field's text (its bytes read as ISO-8859-1, the default of StringBody), or null */
    public String getString(String name) {
        byte[] value = values.get(name);
        return value == null ? null : new String(value, StandardCharsets.ISO_8859_1);
    }

    public byte[] getBytes(String name) {
        return values.get(name);
    }

    public String getFileName(String name) {
        return fileNames.get(name);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
