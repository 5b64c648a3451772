/*
 * Overrides Counter.get, so where-used can include or leave out overriding methods.
 */
package a;

public class Sub extends Counter {
    public int get() {
        return 2;
    }
}
