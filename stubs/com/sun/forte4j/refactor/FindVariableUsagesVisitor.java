/* Stand-in for the refactoring engine: the uses of a field or variable within a tree. */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.HashMap;

public class FindVariableUsagesVisitor {
    private final Tree.VarDef var;
    private HashMap uses;

    public FindVariableUsagesVisitor(Tree.VarDef var) {
        this.var = var;
    }

    public FindVariableUsagesVisitor process(Tree tree) {
        uses = Model.current.usesIn(var.sym.element, tree);
        return this;
    }

    /** HashMap(Tree -> Symbol). */
    public HashMap getUses() {
        return uses;
    }
}
