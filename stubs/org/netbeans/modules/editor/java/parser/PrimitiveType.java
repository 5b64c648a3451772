/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A primitive type as written in a field declaration. */
public class PrimitiveType extends Type {
    /** The void type, a node of no document. */
    public static final PrimitiveType VOID = new PrimitiveType();
}
