/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A statement; every statement kind is a subclass. */
public class Statement extends Node {
}
