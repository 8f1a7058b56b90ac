/*
 * Wraps a legacy TunnelSocketFactory as a TunnelSocketCreator. The superclass forwards opening,
 * connecting and usability checks, and createSocket forwards layered socket creation to the same
 * object.
 */
package app.net;

import java.io.IOException;
import java.net.Socket;

@Deprecated
class SocketCreatorAdapter extends SocketProviderAdapter implements TunnelSocketCreator {
  private final TunnelSocketFactory delegate;

  SocketCreatorAdapter(TunnelSocketFactory delegate) {
    super(delegate);
    this.delegate = delegate;
  }

  @Override
  public Socket createSocket(Socket s, String hostName, int port, boolean needsHostName) throws IOException {
    return delegate.createTunnelSocket(s, hostName, port, needsHostName);
  }
}
