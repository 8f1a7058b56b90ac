/*
 * Turns name-value pairs into a string entity and sets its content type to the url-encoded form
 * type with the charset named.
 */
package app.net.form;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Form body encoded by URLEncodedUtils, labeled as url-encoded with its charset.
 */
public class UrlEncodedFormBody extends StringEntity {

    public UrlEncodedFormBody(final List<? extends NameValuePair> parameters,
                          final String charset)
        throws UnsupportedEncodingException {

        super(URLEncodedUtils.format(parameters, charset),charset);
        // A null charset is still labeled ISO-8859-1, the same charset the one-argument
        // constructor passes.
        setContentType("application/x-www-form-urlencoded; charset=" + ((charset != null) ? charset : "ISO-8859-1"));
    }

    public UrlEncodedFormBody(final List <? extends NameValuePair> parameters)
        throws UnsupportedEncodingException {
        this(parameters, "ISO-8859-1");
    }
}
