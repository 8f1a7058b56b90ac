/*
 * Adapts a legacy TunnelProvider to SocketProvider by forwarding each call to the wrapped
 * delegate. connectThrough unpacks socket addresses into the separate host, port and local-binding
 * arguments that the legacy connect takes. Equality and hashing also go to the delegate, so two
 * adapters around one provider compare equal and hash alike.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.params.HttpParams;

@Deprecated
class SocketProviderAdapter implements SocketProvider {
  private final TunnelProvider delegate;

  SocketProviderAdapter(TunnelProvider delegate) {
    this.delegate = delegate;
  }

  @Override
  public Socket connectThrough(Socket s, InetSocketAddress endPoint, InetSocketAddress preferredSource,
      HttpParams params) throws IOException {
    String hostName = endPoint.getHostName();
    int port = endPoint.getPort();
    InetAddress localAddress = null;
    int localPort = 0;
    // Without a preferred source the delegate receives a null local address and port 0.
    if (preferredSource != null) {
      localAddress = preferredSource.getAddress();
      localPort = preferredSource.getPort();
    }
    return delegate.connect(s, hostName, port, localAddress, localPort, params);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    // Another adapter is compared by its delegate; any other object, including the raw provider,
    // is compared with the delegate directly.
    if (obj instanceof SocketProviderAdapter) {
      return delegate.equals(((SocketProviderAdapter) obj).delegate);
    } else {
      return delegate.equals(obj);
    }
  }

  @Override
  public boolean isUsable(Socket s) {
    return delegate.isUsable(s);
  }

  @Override
  public Socket openSocket(HttpParams params) throws IOException {
    // The legacy open takes no parameters, so params is dropped here.
    return delegate.open();
  }

  @Override
  public int hashCode() {
    return delegate.hashCode();
  }
}
