package network;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import client.LegacyHttpClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS set-up of the app's clients.
 */
public final class SslConfig {

    private SslConfig() {
    }

    /**
     * Makes the client's https addresses use the platform's TLS (its default trust store), the
     * handshake checking that the server's certificate names the host.
     */
    public static void apply(LegacyHttpClient client) {
        client.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", 443, new TlsSocketFactory()));
    }

    /**
     * Opens the platform's TLS sockets with the client's timeouts; a connection not made in time
     * throws ConnectTimeoutException, as for http.
     */
    private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {

        private final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

        @Override
        public Socket createSocket(HttpParams params) throws IOException {
            return checkHost(factory.createSocket());
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                                    HttpParams params) throws IOException {
            Socket sock = socket != null ? socket : createSocket(params);
            if (localAddress != null)
                sock.bind(localAddress);
            try {
                sock.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
            }
            sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            return sock;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return true;
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
            return checkHost(factory.createSocket(socket, target, port, true));
        }

        private static Socket checkHost(Socket socket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(parameters);
            return sslSocket;
        }
    }
}
