/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A class declared among the statements of a block; child: the ClassDeclaration. */
public class LocalClassDeclaration extends Statement {
}
