package network;

import android.content.Context;

import client.LegacyHttpClient;

/**
 * Client for the company server's requests (rounds, round files, maps, uploads), with the
 * timeouts of LegacyHttpClient.
 */
public class HttpClient extends LegacyHttpClient {

    public HttpClient(Context context) {
        // All settings come from LegacyHttpClient's no-argument constructor.
        super();
    }
}
