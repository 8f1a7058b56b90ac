/*
 * Reads the credential charset from the given parameters, throws on null parameters, and falls
 * back to US-ASCII when no charset is set.
 */
package app.auth2;

import app.params.HttpParams;

public final class AuthParamUtils {
    public static String getCredentialCharset(HttpParams httpParams) {
        if (httpParams == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        String charset = (String) httpParams.getParameter("http.auth.credential-charset");
        return charset == null ? "US-ASCII" : charset;
    }
}
