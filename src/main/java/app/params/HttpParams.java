/*
 * Named parameter store: untyped get and set, plus boolean and int shortcuts with defaults; each
 * setter returns the store, so calls can be chained.
 */
package app.params;

public interface HttpParams {
    boolean getBooleanParameter(String name, boolean defaultValue);

    int getIntParameter(String name, int defaultValue);

    Object getParameter(String name);

    boolean isFalse(String name);

    boolean isTrue(String name);

    HttpParams setBooleanParameter(String name, boolean value);

    HttpParams setIntParameter(String name, int value);

    HttpParams setParameter(String name, Object value);
}
