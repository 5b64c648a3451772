/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A field declaration, from its modifiers to its ';'; children: the type, then one VariableDeclarator per variable. */
public class FieldDeclaration extends Declaration {
}
