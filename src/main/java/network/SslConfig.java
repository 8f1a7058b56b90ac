package network;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

import client.LegacyHttpClient;

/**
 * TLS set-up of the app's clients.
 */
public final class SslConfig {

    private SslConfig() {
    }

    /**
     * Makes the client's https addresses use the platform's TLS (its default trust store), with
     * the check that the server's certificate names the host.
     */
    @SuppressWarnings("deprecation")
    public static void apply(LegacyHttpClient client) {
        // Registering "https" again replaces the client's earlier scheme for it. 443 is the port
        // used when an address names none.
        client.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }
}
