/* Stand-in for the IDE's Rename action (in a loader's action list). */
package org.openide.actions;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class RenameAction extends SystemAction {

    public String getName() {
        return "Rename"; // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx("org.openide.actions.RenameAction"); // NOI18N
    }
}
