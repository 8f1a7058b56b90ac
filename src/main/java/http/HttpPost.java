/*
 * POST request carrying an entity, whose string target is parsed by URI.create.
 */
package http;

import java.net.URI;

public class HttpPost extends HttpEntityRequest {

    public HttpPost(final String uri){ setURI(URI.create(uri)); }

    @Override
    public String getMethod() {
        return "POST";
    }

}
