/*
 * Has its own count and get, unrelated to Counter's, so renames must pass it by.
 */
package a;

public class Other {
    int count;

    int get() {
        return count;
    }
}
