/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** The package clause; child 0 is the Name node of the package name. */
public class PackageDeclaration extends Node {
    /** The package name, e.g. "a.b". */
    public String name;
}
