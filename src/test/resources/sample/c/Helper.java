/*
 * A class with one static method, the destination of a method move.
 */
package c;

public class Helper {
    public static int one() {
        return 1;
    }
}
