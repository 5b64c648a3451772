/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A class, interface, enum or record declaration; its last child is the ClassBody. */
public class ClassDeclaration extends Declaration {
    /** The simple name ("" for an anonymous class). */
    public String name;
    public boolean isInterface;
}
