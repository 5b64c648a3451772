/* Stand-in for the refactoring engine: the private and protected fields of a class. */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.ArrayList;

public class FieldDefVisitor {
    private final ArrayList privates = new ArrayList();
    private final ArrayList protecteds = new ArrayList();

    public void process(Tree.ClassDef c) {
        Model.current.members(c, Tree.VarDef.class, privates, protecteds);
    }

    public java.util.List getPrivateFields() {
        return privates;
    }

    public java.util.List getProtectedFields() {
        return protecteds;
    }

    public String toString() {
        return "private fields " + privates + ", protected fields " + protecteds;
    }
}
