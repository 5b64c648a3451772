/* Stand-in for the compiler model that the refactoring engine hands out: a name. */
package com.sun.studio.tools.javac.v8.util;

public class Name {
    private final String s;

    public Name(String s) {
        this.s = s;
    }

    /** The name as Java source writes it. */
    public String toJava() {
        return s;
    }

    public String toString() {
        return s;
    }

    public boolean equals(Object o) {
        return o instanceof Name && ((Name) o).s.equals(s);
    }

    public int hashCode() {
        return s.hashCode();
    }
}
