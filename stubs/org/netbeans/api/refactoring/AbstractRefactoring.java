/* Stand-in for the IDE's refactoring framework: the base of a refactoring, run as preCheck, prepare, doIt. */
package org.netbeans.api.refactoring;

import java.util.Collection;

public abstract class AbstractRefactoring {

    public abstract Problem preCheck();

    /** Adds the refactoring elements to the collection. */
    public abstract Problem prepare(Collection elements);

    /** Makes the changes; a query (WhereUsedQuery) changes nothing and keeps this default. */
    public Problem doIt(Collection elements) {
        return null;
    }

    /**
     * Empty here, as are the two methods below; the IDE's version passes these events to the
     * registered progress listeners.
     */
    protected void fireProgressListenerStart(int type, int count) {
    }

    protected void fireProgressListenerStep() {
    }

    protected void fireProgressListenerStop() {
    }
}
