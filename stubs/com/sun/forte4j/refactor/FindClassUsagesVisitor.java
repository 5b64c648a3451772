/* Stand-in for the refactoring engine: what a class usage search found besides the uses. */
package com.sun.forte4j.refactor;

import java.util.HashMap;

public class FindClassUsagesVisitor {
    /** file name -> the Import tree that imports the class. */
    public HashMap importUses = new HashMap();
}
