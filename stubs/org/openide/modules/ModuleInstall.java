/* Stand-in for the IDE's modules API: the install hook of a module. */
package org.openide.modules;

public class ModuleInstall {

    /** Called when the module is loaded. */
    public void restored() {
    }

    /** Called when the module is removed. */
    public void uninstalled() {
    }
}
