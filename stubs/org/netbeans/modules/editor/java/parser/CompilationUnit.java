/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** The root: the package declaration if any, the Imports if any, then the type declarations. */
public class CompilationUnit extends Node {
}
