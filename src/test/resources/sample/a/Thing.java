/*
 * A plain top-level class with one field that the tests rename and move between packages.
 */
package a;

public class Thing {
    public int v;
}
