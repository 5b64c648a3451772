/* Stand-in for the refactoring engine: the usages of one declaration, as maps of
   file name -> HashMap(Tree -> Symbol); the declaration's own tree is among them. */
package com.sun.forte4j.refactor;

import java.util.HashMap;

public class FindUsagesResult {
    public HashMap uses = new HashMap();
    /** The qualified uses (Selects) of a class. */
    public HashMap qNameUses = new HashMap();
    /** 1 method, 2 field or variable, 3 class. */
    public int declarationType;
    public int declarationLine;
    public int declarationColumn;
}
