/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A method or constructor declaration, from its modifiers to the '}' of its body (or its ';'); child: the body Block. */
public class MethodDeclaration extends Declaration {
}
