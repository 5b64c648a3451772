/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** An instance or static initializer of a class; child: its Block. */
public class Initializer extends Node {
}
