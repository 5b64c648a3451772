/* Stand-in for the IDE's loaders API: a loader of one kind of DataObject, keeping its action list. */
package org.openide.loaders;

import org.openide.util.actions.SystemAction;

public class DataLoader {

    private final Class representationClass;
    private SystemAction[] actions = new SystemAction[0];

    public DataLoader(Class representationClass) {
        this.representationClass = representationClass;
    }

    public Class getRepresentationClass() {
        return representationClass;
    }

    /** A copy of the actions; null entries are separators. */
    public SystemAction[] getActions() {
        return (SystemAction[]) actions.clone();
    }

    public void setActions(SystemAction[] actions) {
        this.actions = (SystemAction[]) actions.clone();
    }
}
