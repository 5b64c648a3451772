/*
 * Checks the action list printed before install, after restore and after uninstall: the three
 * refactoring entries follow Rename, then go away.
 */
package example;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InstallTest extends ExampleTestCase {
    @Test
    public void restoredPutsTheActionsAfterRenameAndUninstalledTakesThemOut() throws Exception {
        assertEquals("before: Rename, -\n"
                     + "restored: Rename, -, Where Used, Refactor [Move, Extract Method], -\n"
                     + "uninstalled: Rename, -\n", run("install"));
    }
}
