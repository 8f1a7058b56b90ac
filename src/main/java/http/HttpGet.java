/*
 * GET request whose target comes from a URI, or from a string parsed by URI.create, which throws
 * on malformed syntax.
 */
package http;

import java.net.URI;

public class HttpGet extends HttpRequestBase {

    public HttpGet(final URI uri) {
        super();
        setURI(uri);
    }

    public HttpGet(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    /**
     * @return the method GET
     */
    @Override
    public String getMethod() { return "GET"; }

}
