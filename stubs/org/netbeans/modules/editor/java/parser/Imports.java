/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** All the import declarations of a file, as ImportDeclaration children. */
public class Imports extends Node {
}
