/* Stand-in for the refactoring engine: one clash that a new name would cause, in a chain. */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

public class PotentialNameClashes {
    /** 18 field exists, 19 method exists, 20 class exists in the package, 21 nested class exists,
        9 overloads a method, 10 overrides one, 22 overrides a final method or narrows its access. */
    public int typeOfClash;
    public Tree clashedTree;
    public Symbol clashedSymbol;
    public PotentialNameClashes next;

    PotentialNameClashes(int typeOfClash, Tree clashedTree, Symbol clashedSymbol, PotentialNameClashes next) {
        this.typeOfClash = typeOfClash;
        this.clashedTree = clashedTree;
        this.clashedSymbol = clashedSymbol;
        this.next = next;
    }
}
