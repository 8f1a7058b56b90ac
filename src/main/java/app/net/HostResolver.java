package app.net;

import java.net.InetAddress;

/**
 * Resolves a host name to an address.
 */
@Deprecated
public interface HostResolver {
  /**
   * Returns the address for the given host name; what it returns for an unknown name is left to
   * the implementation.
   */
  InetAddress resolve(String hostName);
}
