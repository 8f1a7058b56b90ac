package http;

import java.net.URI;

import z0.p_2;

/**
 * getURI may return null. HttpRequestBase.r() treats that as "/".
 */
public interface HttpUriRequest extends p_2 {

    String getMethod();

    URI getURI();
}
