/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** One variable of a field declaration, from its name to the end of its initializer. */
public class VariableDeclarator extends Node {
    /** The number of [] written after the variable name. */
    public int arrays;
}
