/* Stand-in for the compiler model that the refactoring engine hands out: thrown where a class
   file or source can't be read. */
package com.sun.studio.tools.javac.v8.util;

public class Abort extends Error {
    public Abort(String message) {
        super(message);
    }
}
