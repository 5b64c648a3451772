/* Stand-in for the refactoring engine: the classes a declaration uses, and its unqualified uses
   of members of its enclosing classes. */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.HashSet;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;

public class ClassSymbolsUsedVisitor {
    private final Symbol sym;
    /** The fully qualified names of the classes used by name. */
    public HashSet result = new HashSet();
    /** The unqualified Idents naming members of the enclosing classes (the symbol itself left out). */
    public HashSet idsFromEnclosingClasses = new HashSet();

    public ClassSymbolsUsedVisitor(Symbol sym) {
        this.sym = sym;
    }

    public void process(Tree decl) {
        Model m = Model.current;
        Model.Info scope = m.info(decl);
        for (int j = 0; j < scope.unit.trees.size(); j++) {
            Tree t = (Tree) scope.unit.trees.get(j);
            Model.Info i = m.info(t);
            if (!(t instanceof Tree.Ident) || i.element == null || i.start < scope.start || i.end > scope.end) continue;
            Element e = i.element;
            if (e instanceof TypeElement) {
                result.add(((TypeElement) e).getQualifiedName().toString());
            } else if (e != sym.element && (e.getKind() == ElementKind.METHOD || e.getKind().isField())
                       && encloses(e.getEnclosingElement(), sym.element)) {
                idsFromEnclosingClasses.add(t);
                result.add(((TypeElement) e.getEnclosingElement()).getQualifiedName().toString());
            }
        }
    }

    private static boolean encloses(Element outer, Element e) {
        for (; e != null; e = e.getEnclosingElement())
            if (e == outer) return true;
        return false;
    }
}
