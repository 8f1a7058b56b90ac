package client;

import org.apache.http.HttpResponse;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import http.HttpRequestBase;

import java.io.IOException;

/**
 * Client on the Apache DefaultHttpClient that runs the app's requests. A connection that is not
 * made in time throws ConnectTimeoutException, a read that stalls SocketTimeoutException.
 */
public class LegacyHttpClient extends DefaultHttpClient {

    public static final int CONNECTION_TIMEOUT_MS = 15000;
    public static final int SOCKET_TIMEOUT_MS = 30000;

    public LegacyHttpClient() {
        super();
        // 15 s to open the connection. The 30 s read timeout is the longest gap between data, not
        // a limit on the whole response.
        HttpConnectionParams.setConnectionTimeout(getParams(), CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(getParams(), SOCKET_TIMEOUT_MS);
    }

    /**
     * Sends the request to the host its URI names and returns the response; its entity must be
     * read before the next request.
     */
    public HttpResponse execute(HttpRequestBase request) throws IOException {
        return execute(URIUtils.extractHost(request.getURI()), request);
    }
}
