/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** The body of a class, from '{' to '}'; its children are the members in order. */
public class ClassBody extends Node {
}
