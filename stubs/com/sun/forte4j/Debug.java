/* Stand-in for the refactoring engine's debug log: off unless the system property
   refactoring.debug is set; then it prints to standard error. */
package com.sun.forte4j;

public class Debug {
    public static boolean isEnabled() {
        return System.getProperty("refactoring.debug") != null;
    }

    public static void debug(Object who, String msg) {
        if (isEnabled()) System.err.println(name(who) + ": " + msg);
    }

    public static void verboseBegin(Object who, String msg) {
        debug(who, "begin " + msg);
    }

    public static void logDebugException(String msg, Throwable t, boolean trace) {
        if (!isEnabled()) return;
        System.err.println(msg + ": " + t);
        if (trace) t.printStackTrace();
    }

    private static String name(Object who) {
        return who instanceof Class ? ((Class) who).getName() : who.getClass().getName();
    }
}
