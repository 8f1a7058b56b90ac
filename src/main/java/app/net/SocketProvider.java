package app.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.params.HttpParams;

/**
 * Creates and connects sockets.
 */
public interface SocketProvider {
  /**
   * Opens a new socket.
   */
  Socket openSocket(HttpParams params) throws IOException;

  /**
   * Connects a socket to the given end point.
   */
  Socket connectThrough(Socket s, InetSocketAddress endPoint, InetSocketAddress preferredSource,
      HttpParams params) throws IOException;

  /**
   * Reports whether the given socket can still be used for a connection.
   */
  boolean isUsable(Socket s);
}
