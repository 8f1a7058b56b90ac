package http;

import java.net.URI;

import org.apache.http.HttpRequest;

/**
 * getURI may return null. HttpRequestBase.getRequestLine() treats that as "/".
 */
public interface HttpUriRequest extends HttpRequest {

    String getMethod();

    URI getURI();
}
