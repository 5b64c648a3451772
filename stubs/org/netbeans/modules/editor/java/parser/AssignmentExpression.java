/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** An assignment with '='; child 0 is the assigned target, child 1 the assigned value. */
public class AssignmentExpression extends Node {
}
