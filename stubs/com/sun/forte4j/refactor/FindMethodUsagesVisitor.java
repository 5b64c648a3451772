/* Stand-in for the refactoring engine: the uses of a method within a tree. */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.HashMap;

public class FindMethodUsagesVisitor {
    private final Tree.MethodDef var;
    private HashMap uses;

    public FindMethodUsagesVisitor(Tree.MethodDef var) {
        this.var = var;
    }

    public FindMethodUsagesVisitor process(Tree tree) {
        uses = Model.current.usesIn(var.sym.element, tree);
        return this;
    }

    /** HashMap(Tree -> Symbol). */
    public HashMap getUses() {
        return uses;
    }
}
