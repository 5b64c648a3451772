/*
 * An empty class written on one line, the destination of a field move.
 */
package c;

public class Box {}
