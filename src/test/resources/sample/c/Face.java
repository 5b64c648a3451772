/*
 * An empty interface; moving a method into it is refused.
 */
package c;

public interface Face {
}
