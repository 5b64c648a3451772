/* Stand-in for the compiler model that the refactoring engine hands out: a growing list. */
package com.sun.studio.tools.javac.v8.util;

import java.util.ArrayList;
import java.util.Iterator;

public class ListBuffer {
    private final ArrayList items = new ArrayList();
    public int count;

    public void append(Object x) {
        items.add(x);
        count++;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public Enumeration elements() {
        final Iterator it = items.iterator();
        return new Enumeration() {
            public boolean hasMoreElements() {
                return it.hasNext();
            }

            public Object nextElement() {
                return it.next();
            }
        };
    }
}
