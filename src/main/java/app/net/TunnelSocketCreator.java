package app.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Creates a socket on top of an existing socket.
 */
public interface TunnelSocketCreator extends SocketProvider {
  /**
   * Layers a new socket over the given connected socket; the needsHostName flag is passed through
   * unchanged by the adapter.
   */
  Socket createSocket(Socket socket, String hostName, int port, boolean needsHostName) throws IOException;
}
