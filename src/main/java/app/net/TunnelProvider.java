package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import app.params.HttpParams;

/**
 * Legacy creator of sockets.
 */
@Deprecated
public interface TunnelProvider {
  /**
   * Opens a new socket.
   */
  Socket open() throws IOException;

  /**
   * Connects a socket to the given host and port.
   */
  Socket connect(Socket s, String hostName, int port, InetAddress localAddress,
      int localPort, HttpParams params) throws IOException;

  /**
   * Reports whether the given socket can still be used for a connection.
   */
  boolean isUsable(Socket s);
}
