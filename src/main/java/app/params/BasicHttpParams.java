/*
 * Stores parameters in a HashMap; storing null makes a name read the same as an absent one.
 */
package app.params;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BasicHttpParams extends AbstractHttpParams implements Serializable, Cloneable {
    private HashMap parameters = new HashMap();

    @Override
    public HttpParams setParameter(String name, Object value) {
        this.parameters.put(name, value);
        return this;
    }

    @Override
    public Object getParameter(String name) {
        return this.parameters.get(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone leaves the copy sharing the original map, so it gets a fresh map and the
        // entries are copied in; the values themselves are shared.
        BasicHttpParams copy = (BasicHttpParams) super.clone();
        copy.parameters = new HashMap();
        copyParams(copy);
        return copy;
    }

    protected void copyParams(HttpParams httpParams) {
        for (Map.Entry entry : (Set<Map.Entry>) this.parameters.entrySet()) {
            // Only entries with String keys are copied.
            if (entry.getKey() instanceof String) {
                httpParams.setParameter((String) entry.getKey(), entry.getValue());
            }
        }
    }
}
