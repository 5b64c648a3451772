/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A catch clause of a try statement; child: its Block. */
public class Catch extends Node {
}
