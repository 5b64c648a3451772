/* Stand-in for the IDE's source model: a method. */
package org.openide.src;

public class MethodElement extends ConstructorElement {

    MethodElement(String name, ClassElement declaringClass) {
        super(name, declaringClass);
    }
}
