/*
 * Lets the connection layer register a request's abort hook; HttpRequestBase keeps only the latest
 * one set.
 */
package http;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ConnectionReleaseTrigger;

public interface HttpRequestControl {

    public void setCancellable(ClientConnectionRequest cancellable);

    public void setReleaseTrigger(ConnectionReleaseTrigger releaseTrigger);

} // interface HttpRequestControl
