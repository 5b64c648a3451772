/* Stand-in for the IDE's source model: the base type of all source elements. */
package org.openide.src;

public abstract class Element {

    Element() {
    }
}
