/* Stand-in for the IDE's source model: a member of a class (a plain MemberElement is a field). */
package org.openide.src;

public class MemberElement extends Element {

    private final Identifier name;
    private final ClassElement declaringClass;

    MemberElement(String name, ClassElement declaringClass) {
        this.name = new Identifier(name);
        this.declaringClass = declaringClass;
    }

    public Identifier getName() {
        return name;
    }

    /** The class declaring this member, null for a top-level class. */
    public ClassElement getDeclaringClass() {
        return declaringClass;
    }
}
