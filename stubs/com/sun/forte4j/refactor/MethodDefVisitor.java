/* Stand-in for the refactoring engine: the private and protected methods of a class. */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.ArrayList;

public class MethodDefVisitor {
    private final ArrayList privates = new ArrayList();
    private final ArrayList protecteds = new ArrayList();

    public void process(Tree.ClassDef c) {
        Model.current.members(c, Tree.MethodDef.class, privates, protecteds);
    }

    public java.util.List getPrivateMethods() {
        return privates;
    }

    public java.util.List getProtectedMethods() {
        return protecteds;
    }

    public String toString() {
        return "private methods " + privates + ", protected methods " + protecteds;
    }
}
