package http;

import a2.m_2;
import a2.q_2;

import i1.e_2;
import i1.h_2;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

import z0.a0_2;
import z0.c0_2;

public abstract class HttpRequestBase extends a2.a_2
    implements HttpUriRequest, HttpRequestControl, Cloneable {

    /** The URI. */
    private URI uri;

    /**
     * The lock guards aborted, cancellable and releaseTrigger, which abort and the setters may
     * touch from different threads.
     */
    private Lock lock = new ReentrantLock();
    private boolean aborted;
    private e_2 cancellable;
    private h_2 releaseTrigger;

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
    public a0_2 a() {
        return b2.e_2.c(i());
    }

    @Override
    public c0_2 r() {
        final String method = getMethod();
        final a0_2 ver = a();
        final URI uriReq = getURI();
        String uritext = null;
        if (uriReq != null) {
            uritext = uriReq.toASCIIString();
        }
        // A null or empty URI becomes "/", so the request line always has a target.
        if (uritext == null || uritext.length() == 0) {
            uritext = "/";
        }
        return new m_2(method, uritext, ver);
    }

    public void abort() {
        e_2 localCancellable;
        h_2 localReleaseTrigger;

        // Only the first call proceeds. The hooks are copied under the lock and then invoked after
        // unlocking, so neither runs while the lock is held.
        this.lock.lock();
        try {
            if (this.aborted)
                return;
            this.aborted = true;
            localCancellable = this.cancellable;
            localReleaseTrigger = this.releaseTrigger;
        } finally {
            this.lock.unlock();
        }
        if (localCancellable != null) {
            localCancellable.a();
        }
        if (localReleaseTrigger != null)
            try {
                // An IOException from the release trigger is swallowed, so abort never throws it.
                localReleaseTrigger.s();
            } catch (IOException ignore) {}
    }

    /**
     * Only one hook is held at a time. After abort, this throws an IOException even though it is
     * not declared.
     */
    @Override
    @SneakyThrows
    public void setCancellable(e_2 cancellable) {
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

    @Override
    @SneakyThrows
    public void setReleaseTrigger(h_2 releaseTrigger) {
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

        HttpRequestBase clone = (HttpRequestBase) super.clone();

        // complete instance specific initialization by base class
        clone.lock = new ReentrantLock();
        clone.aborted = false;
        clone.releaseTrigger = null;
        clone.cancellable = null;

        clone.a = (q_2) h1.a_2.a(this.a);
        clone.b = (b2.d_2) h1.a_2.a(this.b);

        return clone;
    }

}
