/* Stand-in for the refactoring engine: the usages of a field or variable, split by how they
   write it; each a map of file name -> HashMap(Tree -> Symbol). */
package com.sun.forte4j.refactor;

import java.util.HashMap;

public class FindVarUsagesResult extends FindUsagesResult {
    /** Plain assignments f = v, keyed by the use on the left. */
    public HashMap writeUses = new HashMap();
    /** f += v and the like. */
    public HashMap opAssignUses = new HashMap();
    /** f++, --f and the like. */
    public HashMap incrDecrUses = new HashMap();
    HashMap readWriteAccesses = new HashMap();
    public String declarationName;
    long flags;

    /** Assignments whose value is used, as in x = (f = 3). */
    public HashMap getReadWriteAccesses() {
        return readWriteAccesses;
    }

    public boolean isStatic() {
        return TreeUtils.isStatic(flags);
    }

    public boolean isFinal() {
        return TreeUtils.isFinal(flags);
    }

    public boolean isPublic() {
        return TreeUtils.isPublic(flags);
    }
}
