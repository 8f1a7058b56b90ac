/*
 * Shared base for the request types: it stores the target URI and builds the request line from
 * getMethod(), the protocol version held in the message params, and the URI text. It also
 * coordinates aborting. A lock guards an aborted flag and one registered hook, which is either a
 * connection request or a release trigger. abort() sets the flag once and then calls the hook
 * outside the lock. Once the flag is set, any later registration throws. clone() gives the copy
 * its own lock and a fresh abort state, and passes its headers and params through CloneUtils.
 */
package http;

import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.client.utils.CloneUtils;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ConnectionReleaseTrigger;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicRequestLine;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

public abstract class HttpRequestBase extends AbstractHttpMessage
    implements HttpUriRequest, HttpRequestControl, Cloneable {

    /** The URI. */
    private URI uri;

    /**
     * Guards aborted, cancellable and releaseTrigger together, so that abort() and the two setters
     * see a consistent state.
     */
    private Lock lock = new ReentrantLock();
    private boolean aborted;
    /**
     * At most one of cancellable and releaseTrigger is non-null at a time, because each setter
     * clears the other.
     */
    private ClientConnectionRequest cancellable;
    private ConnectionReleaseTrigger releaseTrigger;

    @Override
    public abstract String getMethod();

    // non-javadoc, see interface HttpUriRequest
    @Override
    public URI getURI() {
        return this.uri;
    }

    public void setURI(URI uri) {
        this.uri = uri;
    }

    /**
     * @return The request protocol version.
     */
    @Override
    public ProtocolVersion getProtocolVersion() {
        // The version is read from the params inherited from AbstractHttpMessage rather than
        // stored on the request.
        return HttpProtocolParams.getVersion(getParams());
    }

    @Override
    public RequestLine getRequestLine() {
        final String method = getMethod();
        final ProtocolVersion ver = getProtocolVersion();
        final URI uriReq = getURI();
        String uritext = null;
        if (uriReq != null) {
            uritext = uriReq.toASCIIString();
        }
        // A null URI, or one whose ASCII form is empty such as URI.create(""), becomes the target
        // "/".
        if (uritext == null || uritext.length() == 0) {
            uritext = "/";
        }
        return new BasicRequestLine(method, uritext, ver);
    }

    public void abort() {
        ClientConnectionRequest localCancellable;
        ConnectionReleaseTrigger localReleaseTrigger;

        // Only the flag change and the snapshot of the hooks happen under the lock, so
        // abortRequest and abortConnection never run while it is held.
        this.lock.lock();
        try {
            // A second call returns here, so each hook is triggered at most once per request.
            if (this.aborted)
                return;
            this.aborted = true;
            localCancellable = this.cancellable;
            localReleaseTrigger = this.releaseTrigger;
        } finally {
            this.lock.unlock();
        }
        if (localCancellable != null) {
            localCancellable.abortRequest();
        }
        if (localReleaseTrigger != null)
            try {
                // An IOException from abortConnection is swallowed, so abort() never throws it.
                localReleaseTrigger.abortConnection();
            } catch (IOException ignore) {}
    }

    @Override
    @SneakyThrows
    public void setCancellable(ClientConnectionRequest cancellable) {
        this.lock.lock();
        try {
            if ( this.aborted )
                throw new IOException("Request already aborted");
            this.releaseTrigger = null;
            this.cancellable = cancellable;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Same rule as setCancellable: it fails after abort, and it replaces whichever hook was
     * registered before.
     */
    @Override
    @SneakyThrows
    public void setReleaseTrigger(ConnectionReleaseTrigger releaseTrigger) {
        this.lock.lock();
        try {
            if ( this.aborted )
                throw new IOException("Request already aborted");
            this.cancellable = null;
            this.releaseTrigger = releaseTrigger;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Clones this instance of the request.
     * The clone will not include any connection manager and parameter
     * instances set for this request.
     *
     * @return  a clone of this instance
     *
     * @throws CloneNotSupportedException
     *        if any part of the request state is not cloneable
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {

        // super.clone() is shallow, so the lock, the flag and the hooks would otherwise be shared
        // with the original request.
        HttpRequestBase clone = (HttpRequestBase) super.clone();

        // complete instance specific initialization by base class
        clone.lock = new ReentrantLock();
        clone.aborted = false;
        clone.releaseTrigger = null;
        clone.cancellable = null;

        // Headers and params are replaced through CloneUtils.clone, so the copy does not keep the
        // original's references to them.
        clone.headergroup = (HeaderGroup) CloneUtils.clone(this.headergroup);
        clone.params = (HttpParams) CloneUtils.clone(this.params);

        return clone;
    }

}
