/*
 * Locks get, set and clone on the instance; the inherited typed accessors go through these
 * methods, so they lock too.
 */
package app.params;

public class SynchronizedHttpParams extends BasicHttpParams {
    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public synchronized HttpParams setParameter(String name, Object value) {
        return super.setParameter(name, value);
    }

    @Override
    public synchronized Object getParameter(String name) {
        return super.getParameter(name);
    }
}
