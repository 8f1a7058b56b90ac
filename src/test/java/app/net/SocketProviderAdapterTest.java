package app.net;

import static org.junit.Assert.*;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.params.BasicHttpParams;
import app.params.HttpParams;

public class SocketProviderAdapterTest {

    /** A legacy factory that records its calls. */
    static class Legacy implements TunnelSocketFactory {
        /**
         * One socket is shared, so isUsable accepts only this instance.
         */
        final Socket socket = new Socket();
        final List<Object> calls = new ArrayList<>();
        public Socket open() { calls.add("open"); return socket; }
        public Socket connect(Socket s, String host, int port, InetAddress local, int localPort, HttpParams p) {
            calls.addAll(Arrays.asList(s, host, port, local, localPort, p));
            return s;
        }
        public boolean isUsable(Socket s) { return s == socket; }
        public Socket createTunnelSocket(Socket s, String host, int port, boolean needsHostName) {
            calls.addAll(Arrays.asList(s, host, port, needsHostName));
            return s;
        }
    }

    @Test
    public void connectPassesEndPointsToLegacyProvider() throws Exception {
        Legacy legacy = new Legacy();
        SocketProvider provider = new SocketProviderAdapter(legacy);
        HttpParams params = new BasicHttpParams();
        InetAddress local = InetAddress.getByName("127.0.0.1");

        assertSame(legacy.socket, provider.openSocket(params));
        provider.connectThrough(legacy.socket, InetSocketAddress.createUnresolved("server", 443),
                new InetSocketAddress(local, 4000), params);
        // A null local end point reaches the legacy call as a null address and port 0.
        provider.connectThrough(legacy.socket, InetSocketAddress.createUnresolved("server", 80), null, params);
        // Recorded in order: "open", then the six arguments of each connect call.
        assertEquals(Arrays.asList("open", legacy.socket, "server", 443, local, 4000, params,
                legacy.socket, "server", 80, null, 0, params), legacy.calls);
        assertTrue(provider.isUsable(legacy.socket));
        assertFalse(provider.isUsable(new Socket()));
    }

    @Test
    public void layeredAdapterAndEquality() throws Exception {
        Legacy legacy = new Legacy();
        TunnelSocketCreator creator = new SocketCreatorAdapter(legacy);
        creator.createSocket(legacy.socket, "server", 443, true);
        assertEquals(Arrays.asList(legacy.socket, "server", 443, true), legacy.calls);

        // Equality follows the wrapped legacy factory. The adapter equals another adapter over the
        // same factory and the factory itself, and takes its hash code.
        assertEquals(creator, new SocketProviderAdapter(legacy));
        assertEquals(creator, legacy);
        assertEquals(legacy.hashCode(), creator.hashCode());
        // A different legacy factory makes the adapters unequal.
        assertNotEquals(creator, new SocketProviderAdapter(new Legacy()));
        assertNotEquals(creator, null);
    }
}
