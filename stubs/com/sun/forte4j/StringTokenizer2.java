/* Stand-in for the refactoring engine's string helper. */
package com.sun.forte4j;

public class StringTokenizer2 {
    /** s with every occurrence of what replaced by with. */
    public static String replace(String s, String what, String with) {
        return s.replace(what, with);
    }
}
