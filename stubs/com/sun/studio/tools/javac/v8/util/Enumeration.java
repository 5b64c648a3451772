/* Stand-in for the compiler model that the refactoring engine hands out: an enumeration. */
package com.sun.studio.tools.javac.v8.util;

public interface Enumeration {
    boolean hasMoreElements();
    Object nextElement();
}
