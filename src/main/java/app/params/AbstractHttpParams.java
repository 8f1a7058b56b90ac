/*
 * Builds typed boolean and int accessors on top of getParameter and setParameter, which subclasses
 * supply. Getters return the default only when the stored value is null, and a value of another
 * type throws ClassCastException.
 */
package app.params;

public abstract class AbstractHttpParams implements HttpParams {
    protected AbstractHttpParams() {
    }

    @Override
    public HttpParams setBooleanParameter(String name, boolean value) {
        setParameter(name, value ? Boolean.TRUE : Boolean.FALSE);
        return this;
    }

    @Override
    public int getIntParameter(String name, int defaultValue) {
        Object parameter = getParameter(name);
        return parameter == null ? defaultValue : ((Integer) parameter).intValue();
    }

    @Override
    public HttpParams setIntParameter(String name, int value) {
        setParameter(name, new Integer(value));
        return this;
    }

    @Override
    public boolean getBooleanParameter(String name, boolean defaultValue) {
        Object parameter = getParameter(name);
        return parameter == null ? defaultValue : ((Boolean) parameter).booleanValue();
    }

    @Override
    public boolean isFalse(String name) {
        // Absent parameters count as false, so isFalse returns true for a name that was never set.
        return !getBooleanParameter(name, false);
    }

    @Override
    public boolean isTrue(String name) {
        return getBooleanParameter(name, false);
    }
}
