/*
 * A static field and static methods to move, plus an instance method and a private method whose
 * moves must be refused.
 */
package a;

public class Util {
    public static int base = 1;

    /** Doubles x. */
    public static int twice(int x) {
        return x * 2 + base;
    }

    public static int four() {
        return twice(2);
    }

    public void inst() {
    }

    private static void hidden() {
    }
}
