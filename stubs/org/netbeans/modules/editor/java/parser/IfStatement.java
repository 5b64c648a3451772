/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** An if statement; children: the condition, the then statement, the else statement when present. */
public class IfStatement extends Statement {
}
