/* Stand-in for the IDE's source model: a constructor (named like its class). */
package org.openide.src;

public class ConstructorElement extends MemberElement {

    ConstructorElement(String name, ClassElement declaringClass) {
        super(name, declaringClass);
    }
}
