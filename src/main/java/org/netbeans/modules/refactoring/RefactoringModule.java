/*
 * Module lifecycle hooks that edit the action list of the loader producing Java data objects. On
 * restore, the "Where Used (Alt)" and RSM actions are inserted right after Rename behind a
 * separator; on uninstall, both actions and that separator are taken out. The folder-loader pair
 * makes the same kind of edit on the folder loader, but replaces Rename instead of following it.
 * Loader and action classes are resolved by name and cached in static fields, all filled through
 * the same test-for-null-then-load expression.
 */
package org.netbeans.modules.refactoring;

import java.util.ArrayList;
import java.util.Arrays;

import org.netbeans.modules.refactoring.ui.RSMJavaDOAction;
import org.netbeans.modules.refactoring.ui.WhereUsedAltAction;
import org.openide.actions.RenameAction;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataLoaderPool;
import org.openide.modules.ModuleInstall;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;

public class RefactoringModule extends ModuleInstall {
    /**
     * Each cache stays null until some method first needs that class, then holds it; the caches
     * are shared by every instance and method.
     */
    static Class dataLoaderPoolClass;
    static Class dataFolderClass;
    static Class renameActionClass;
    static Class whereUsedAltActionClass;
    static Class rsmJavaDOActionClass;
    static Class javaDataObjectClass;

    /** Module installed again. */
    public void restored () {
        // Each call inserts a new separator and both actions; removeJavaSrcNodeAction is the
        // matching undo.
        addJavaSrcNodeAction();
    }

    /** Module uninstalled. */
    public void uninstalled () {
        removeJavaSrcNodeAction();
    }
    
    private void addFolderAction() {
        // replace "Rename" in the "Folder" loader with "Where Used (Alt)" followed by the RSM action
	DataLoaderPool dataLoaderPool = (DataLoaderPool)Lookup.getDefault().lookup(
            dataLoaderPoolClass == null
                ? dataLoaderPoolClass = classForName("org.openide.loaders.DataLoaderPool")
                : dataLoaderPoolClass);
	// Finds the loader that produces data objects of the cached DataFolder class.
	DataLoader folderLoader = dataLoaderPool.firstProducerOf(
            dataFolderClass == null
                ? dataFolderClass = classForName("org.openide.loaders.DataFolder")
                : dataFolderClass);
	// The list is copied into an ArrayList because the list from Arrays.asList has a fixed size
	// and would reject add and remove.
	ArrayList actions = new ArrayList(Arrays.asList(folderLoader.getActions()));
	int index = actions.indexOf(RenameAction.findObject(
            renameActionClass == null
                ? renameActionClass = classForName("org.openide.actions.RenameAction")
                : renameActionClass));
	// When Rename is absent, indexOf returns -1 and the loader's actions are left untouched.
	if (index >= 0) {
	    // For example, [Open, Rename, Delete] becomes [Open, WhereUsedAlt, RSM, Delete].
	    actions.set(index, SystemAction.get(
                whereUsedAltActionClass == null
                    ? whereUsedAltActionClass = classForName("org.netbeans.modules.refactoring.ui.WhereUsedAltAction")
                    : whereUsedAltActionClass));
	    actions.add(index + 1, SystemAction.get(
                rsmJavaDOActionClass == null
                    ? rsmJavaDOActionClass = classForName("org.netbeans.modules.refactoring.ui.RSMJavaDOAction")
                    : rsmJavaDOActionClass));
	    // setActions takes an array, so the edited list is copied into one sized to fit.
	    folderLoader.setActions((SystemAction [])actions.toArray(new SystemAction[actions.size()]));
	}
    }

    private void removeFolderAction() {
	DataLoaderPool dataLoaderPool = (DataLoaderPool)Lookup.getDefault().lookup(
            dataLoaderPoolClass == null
                ? dataLoaderPoolClass = classForName("org.openide.loaders.DataLoaderPool")
                : dataLoaderPoolClass);
	DataLoader folderLoader = dataLoaderPool.firstProducerOf(
            dataFolderClass == null
                ? dataFolderClass = classForName("org.openide.loaders.DataFolder")
                : dataFolderClass);
	ArrayList actions = new ArrayList(Arrays.asList(folderLoader.getActions()));
	// Only the first equal entry is removed, and an action not in the list is skipped without
	// error.
	actions.remove(WhereUsedAltAction.findObject(
            whereUsedAltActionClass == null
                ? whereUsedAltActionClass = classForName("org.netbeans.modules.refactoring.ui.WhereUsedAltAction")
                : whereUsedAltActionClass));
	actions.remove(RSMJavaDOAction.findObject(
            rsmJavaDOActionClass == null
                ? rsmJavaDOActionClass = classForName("org.netbeans.modules.refactoring.ui.RSMJavaDOAction")
                : rsmJavaDOActionClass));
	// The list is written back even when nothing was removed.
	folderLoader.setActions((SystemAction [])actions.toArray(new SystemAction[actions.size()]));
    }

    private void addJavaSrcNodeAction() {
	    DataLoaderPool dataLoaderPool = (DataLoaderPool) Lookup.getDefault().lookup(
                dataLoaderPoolClass == null
                    ? dataLoaderPoolClass = classForName("org.openide.loaders.DataLoaderPool")
                    : dataLoaderPoolClass);
	    DataLoader javaLoader = dataLoaderPool.firstProducerOf(
                javaDataObjectClass == null
                    ? javaDataObjectClass = classForName("org.netbeans.modules.java.JavaDataObject")
                    : javaDataObjectClass);
	    ArrayList actions = new ArrayList(Arrays.asList(javaLoader.getActions()));
	    int index = actions.indexOf(RenameAction.findObject(
                renameActionClass == null
                    ? renameActionClass = classForName("org.openide.actions.RenameAction")
                    : renameActionClass));
	    // A null entry in a loader's action list is a separator. For example, [Open, Rename,
	    // Delete] becomes [Open, Rename, null, WhereUsedAlt, RSM, Delete].
	    if (index >= 0) {
		// separator, then the refactoring actions right after "Rename"
		actions.add(index + 1, null);
		actions.add(index + 2, SystemAction.get(
                    whereUsedAltActionClass == null
                        ? whereUsedAltActionClass = classForName("org.netbeans.modules.refactoring.ui.WhereUsedAltAction")
                        : whereUsedAltActionClass));
		actions.add(index + 3, SystemAction.get(
                    rsmJavaDOActionClass == null
                        ? rsmJavaDOActionClass = classForName("org.netbeans.modules.refactoring.ui.RSMJavaDOAction")
                        : rsmJavaDOActionClass));
		// The actions are written back only when Rename was found, matching the guard above.
		javaLoader.setActions((SystemAction [])actions.toArray(new SystemAction[actions.size()]));
	    }
    }
    
    private void removeJavaSrcNodeAction() {
	    DataLoaderPool dataLoaderPool = (DataLoaderPool) Lookup.getDefault().lookup(
                dataLoaderPoolClass == null
                    ? dataLoaderPoolClass = classForName("org.openide.loaders.DataLoaderPool")
                    : dataLoaderPoolClass);
	    DataLoader javaLoader = dataLoaderPool.firstProducerOf(
                javaDataObjectClass == null
                    ? javaDataObjectClass = classForName("org.netbeans.modules.java.JavaDataObject")
                    : javaDataObjectClass);
	    ArrayList actions = new ArrayList(Arrays.asList(javaLoader.getActions()));
	    // The two actions are removed, and the separator that restored() put before them.
	    SystemAction whereUsed = WhereUsedAltAction.findObject(
                whereUsedAltActionClass == null
                    ? whereUsedAltActionClass = classForName("org.netbeans.modules.refactoring.ui.WhereUsedAltAction")
                    : whereUsedAltActionClass);
	    // indexOf returns -1 when the action is absent; the index > 0 test also skips position 0,
	    // which has no entry before it.
	    int index = actions.indexOf(whereUsed);
	    // Only a null directly before the Where Used action counts as the separator added on
	    // restore, so other separators stay.
	    if (index > 0 && actions.get(index - 1) == null) actions.remove(index - 1);
	    actions.remove(whereUsed);
	    actions.remove(RSMJavaDOAction.findObject(
                rsmJavaDOActionClass == null
                    ? rsmJavaDOActionClass = classForName("org.netbeans.modules.refactoring.ui.RSMJavaDOAction")
                    : rsmJavaDOActionClass));
	    javaLoader.setActions((SystemAction [])actions.toArray(new SystemAction[actions.size()]));
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so the caching expressions need no try blocks.
     */
    static Class classForName(String className)
	    {
		    try {
			    return Class.forName(className);
		    } catch (ClassNotFoundException e) {
			    throw new NoClassDefFoundError(e.getMessage());
		    }
	    }
}
