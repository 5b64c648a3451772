/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A qualified name, as written (package name, imported name). */
public class Name extends Node {
}
