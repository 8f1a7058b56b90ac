package http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.utils.CloneUtils;

public abstract class HttpEntityRequest extends HttpRequestBase implements HttpEntityEnclosingRequest {

    /** The request entity. */
    private HttpEntity entity;


    /**
     * Returns true only if getFirstHeader("Expect") gives a non-null header whose value is 100-continue,
     * ignoring case.
     */
    @Override
    public boolean expectContinue() {
        Header expect = getFirstHeader("Expect");
        return expect != null &&
            "100-continue".equalsIgnoreCase
            (expect.getValue());
    }

    @Override
    public HttpEntity getEntity() {
        return this.entity;
    }

    public void setEntity(final HttpEntity entity) {
        this.entity = entity;
    }


    /**
     * Clones this instance of the request.
     * The clone will not include any connection manager and parameter
     * instances set for this request.
     *
     * @return  a clone of this instance
     *
     * @throws CloneNotSupportedException
     *        if a part of the request state is not cloneable
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {

        final HttpEntityRequest clone = (HttpEntityRequest)super.clone();

        // A null entity stays null in the clone. Otherwise the field copied by super.clone() is
        // replaced by the result of CloneUtils.cloneObject.
        if (this.entity != null) {
            clone.entity = CloneUtils.cloneObject(this.entity);
        }

        return clone;
    }


}
