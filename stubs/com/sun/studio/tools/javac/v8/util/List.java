/* Stand-in for the compiler model that the refactoring engine hands out: an immutable list. */
package com.sun.studio.tools.javac.v8.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps its items in an ArrayList that every method reads through; make copies the given array
 * into a new list.
 */
public class List {
    final ArrayList items;

    public List() {
        this(new ArrayList());
    }

    List(ArrayList items) {
        this.items = items;
    }

    public static List make(Object x) {
        return make(new Object[] {x});
    }

    public static List make(Object[] xs) {
        return new List(new ArrayList(Arrays.asList(xs)));
    }

    public int length() {
        return items.size();
    }

    public Object get(int i) {
        return items.get(i);
    }

    public boolean contains(Object x) {
        return items.contains(x);
    }

    public Object[] toArray(Object[] a) {
        return items.toArray(a);
    }

    public String toString() {
        return items.toString();
    }
}
