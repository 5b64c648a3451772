/* Stand-in for the refactoring engine's cache: keeps the parsed and attributed source folders, so
   that a tree one FindUsages hands out is valid in another, until releaseCacheMemory() or a
   change of a file. */
package com.sun.forte4j.lwp;

public class Cache {
    private static String key;
    private static Object value;

    public static synchronized void releaseCacheMemory() {
        key = null;
        value = null;
    }

    public static synchronized Object get(String k) {
        return k.equals(key) ? value : null;
    }

    public static synchronized void put(String k, Object v) {
        key = k;
        value = v;
    }
}
