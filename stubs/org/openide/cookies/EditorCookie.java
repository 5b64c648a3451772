/* Stand-in for the IDE's EditorCookie: the text document of a file and its editor panes. */
package org.openide.cookies;

import java.io.IOException;

import javax.swing.JEditorPane;

public interface EditorCookie {

    /** Opens an editor pane on the document and gives it the focus. */
    void open();

    /** Drops the panes and forgets the document; unsaved edits are lost. */
    void close();

    /** The document of the file, the same instance while it stays loaded. */
    javax.swing.text.Document openDocument() throws IOException;

    boolean isDocumentLoaded();

    /** The open editor panes, or null when none is open. */
    JEditorPane[] getOpenedPanes();

    void saveDocument() throws IOException;
}
