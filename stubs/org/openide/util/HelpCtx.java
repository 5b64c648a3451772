/* Stand-in for the IDE's help context: a help id. */
package org.openide.util;

public class HelpCtx {

    private final String helpID;

    public HelpCtx(String helpID) {
        this.helpID = helpID;
    }
}
