/*
 * Null-tolerant equality checks and step-by-step hash combining.
 */
package app.util.misc;

public final class EqualsHashUtils
{
    /**
     * Two null arrays are equal and one null is not; otherwise lengths must match and each element
     * pair must pass objectEquals.
     */
    public static boolean arrayEquals(Object[] arr1, Object[] arr2)
    {
        if (arr1 == null) {
            return arr2 == null;
        }
        if (arr2 == null) {
            return false;
        }
        if (arr1.length != arr2.length) {
            return false;
        }
        for (int i = 0; i < arr1.length; i++) {
            if (!objectEquals(arr1[i], arr2[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean objectEquals(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static int combineHash(int oldHash, int newHash) {
        // Example: combineHash(17, 5) gives 17 * 37 + 5 = 634; large values wrap around in int
        // arithmetic.
        return oldHash * 37 + newHash;
    }

    public static int hashObject(int oldHash, Object o) {
        return combineHash(oldHash, o != null ? o.hashCode() : 0);
    }

    public static int hashBoolean(int oldHash, boolean b) {
        return combineHash(oldHash, b ? 1 : 0);
    }
}
