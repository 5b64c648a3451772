/*
 * Sample with a field, its getter, a caller of that getter and a nested class, all aimed at by
 * position in the tests.
 */
package a;

/** Counts things; see count. */
public class Counter {
    public int count;
    public final int limit = 10;
    public boolean done;

    public Counter() {
    }

    public int get() {
        return count;
    }

    public int twiceGet() {
        return get() * 2;
    }

    public static class Inner {
        public Inner() {
        }
    }
}
