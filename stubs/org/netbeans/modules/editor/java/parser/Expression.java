/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** An expression: the condition of an if statement, or a side of an assignment. */
public class Expression extends Node {
}
