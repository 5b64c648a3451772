/* Stand-in for the IDE's top manager: saveAll writes every modified loaded document to its file. */
package org.netbeans.core;

import java.io.IOException;

import org.openide.ErrorManager;
import org.openide.text.EditorSupport;

public class NbTopManager {

    private static final NbTopManager DEFAULT = new NbTopManager();

    public static NbTopManager get() {
        return DEFAULT;
    }

    public void saveAll() {
        // This stub walks only the documents of loaded EditorSupports; the IDE's saveAll saves
        // every modified DataObject through its SaveCookie.
        EditorSupport[] supports = EditorSupport.getLoadedSupports();
        for (int i = 0; i < supports.length; i++) {
            try {
                if (supports[i].openDocument().isModified()) {
                    supports[i].saveDocument();
                }
            } catch (IOException e) {
                ErrorManager.getDefault().notify(ErrorManager.UNKNOWN, e);
            }
        }
    }
}
