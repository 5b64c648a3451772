/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** One import declaration; child 0 is the Name node of the imported name (the package of an on-demand import). */
public class ImportDeclaration extends Node {
}
