package http;

import java.net.URI;

public class HttpHead extends HttpRequestBase {

    /**
     * A null URI is accepted. getRequestLine() then sends "/" as the target.
     */
    public HttpHead(final URI uri) {
        super();
        setURI(uri);
    }

    @Override
    public String getMethod() {
        return "HEAD";
    }

}
