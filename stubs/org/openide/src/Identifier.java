/* Stand-in for the IDE's source model: the name of a member element. */
package org.openide.src;

public final class Identifier {

    private final String name;

    Identifier(String name) {
        this.name = name;
    }

    /** The simple name. */
    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
