/*
 * Looks up Throwable.initCause by reflection once, when the class loads, and lets callers attach a
 * cause through it. If the method is not found the reference stays null and initCause does
 * nothing.
 */
package app.util.misc;

import java.lang.reflect.Method;

public final class ThrowableCause
{
    private static final Method initCauseMethod;
    static Class throwableClass;

    static {
        initCauseMethod = findInitCause();
    }

    private static Method findInitCause()
    {
        Method method = null;
        try
        {
            Class[] paramTypes = new Class[1];
            if (throwableClass == null) {
                try {
                    throwableClass = Class.forName("java.lang.Throwable");
                }
                catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
            }
            paramTypes[0] = throwableClass;
            if (throwableClass == null) {
                try {
                    throwableClass = Class.forName("java.lang.Throwable");
                }
                catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
            }
            // A missing method is caught below and leaves the result null.
            method = throwableClass.getMethod("initCause", paramTypes);
        }
        catch (NoSuchMethodException e) {}

        return method;
    }

    public static void initCause(Throwable t, Throwable cause)
    {
        if (initCauseMethod != null)
            try {
                // Any exception from the call is discarded, including the failure raised when t
                // already has a cause.
                initCauseMethod.invoke(t, new Object[] { cause });
            }
            catch (Exception e) {}
    }
}
