package http;

import z0.d_2;
import z0.j_2;
import z0.k_2;

public abstract class HttpEntityRequest extends HttpRequestBase implements k_2 {

    /** The request entity. */
    private j_2 entity;


    /**
     * Returns true only if k("Expect") gives a non-null header whose value is 100-continue,
     * ignoring case.
     */
    @Override
    public boolean d() {
        d_2 expect = k("Expect");
        return expect != null &&
            "100-continue".equalsIgnoreCase
            (expect.getValue());
    }

    @Override
    public j_2 c() {
        return this.entity;
    }

    public void setEntity(final j_2 entity) {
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
        // replaced by the result of h1.a_2.a.
        if (this.entity != null) {
            clone.entity = (j_2)h1.a_2.a(this.entity);
        }

        return clone;
    }


}
