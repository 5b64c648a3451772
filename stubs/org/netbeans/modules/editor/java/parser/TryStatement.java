/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A try statement; children: the nodes in its resources, its Block, its Catch nodes, the finally Block. */
public class TryStatement extends Statement {
}
