package app.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Legacy creator of sockets on top of existing sockets.
 */
@Deprecated
public interface TunnelSocketFactory extends TunnelProvider {
  /**
   * Legacy form of TunnelSocketCreator.createSocket, with the same arguments in the same order.
   */
  Socket createTunnelSocket(Socket s, String hostName, int port, boolean needsHostName)
      throws IOException;
}
