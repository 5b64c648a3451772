/* Stand-in for the IDE's EditorSupport: loads, shows and saves the document of one file, and parses its Java source. */
package org.openide.text;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.GuardedDocument;
import org.netbeans.editor.Utilities;
import org.openide.ErrorManager;
import org.openide.cookies.SourceCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.src.SourceElement;
import org.openide.util.Task;

public class EditorSupport implements SourceCookie.Editor {

    /** the supports whose document is loaded */
    private static final ArrayList loaded = new ArrayList();

    private final DataObject dataObject;
    private BaseDocument doc;
    private final ArrayList panes = new ArrayList();

    private String parsedText;
    private SourceElement source;

    public EditorSupport(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    /** The supports whose document is loaded now (for saving them all). */
    public static synchronized EditorSupport[] getLoadedSupports() {
        return (EditorSupport[]) loaded.toArray(new EditorSupport[loaded.size()]);
    }

    private File file() {
        return FileUtil.toFile(dataObject.getPrimaryFile());
    }

    private String readFile() throws IOException {
        return new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n"); // NOI18N
    }

    public synchronized BaseDocument openDocument() throws IOException {
        if (doc == null) {
            BaseDocument d = new GuardedDocument();
            try {
                d.insertString(0, readFile(), null);
            } catch (BadLocationException e) {
                throw new IOException(e);
            }
            d.putProperty(Document.StreamDescriptionProperty, dataObject);
            d.setModified(false);
            doc = d;
            synchronized (EditorSupport.class) {
                loaded.add(this);
            }
        }
        return doc;
    }

    public synchronized boolean isDocumentLoaded() {
        return doc != null;
    }

    public void open() {
        try {
            JEditorPane pane = new JEditorPane();
            pane.setDocument(openDocument());
            synchronized (this) {
                panes.add(pane);
            }
            Utilities.setFocusedComponent(pane);
        } catch (IOException e) {
            ErrorManager.getDefault().notify(ErrorManager.UNKNOWN, e);
        }
    }

    public synchronized JEditorPane[] getOpenedPanes() {
        return panes.isEmpty() ? null : (JEditorPane[]) panes.toArray(new JEditorPane[panes.size()]);
    }

    /**
     * A modified document is dropped without asking; the real close asks whether to save it.
     */
    public synchronized void close() {
        if (panes.contains(Utilities.getFocusedComponent())) {
            Utilities.setFocusedComponent(null);
        }
        panes.clear();
        doc = null;
        synchronized (EditorSupport.class) {
            loaded.remove(this);
        }
    }

    /** Writes the document to the DataObject's current file and clears its modified flag. */
    public synchronized void saveDocument() throws IOException {
        if (doc == null) {
            return;
        }
        try {
            Files.write(file().toPath(), doc.getText(0, doc.getLength()).getBytes(StandardCharsets.UTF_8));
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
        doc.setModified(false);
    }

    public PositionRef createPositionRef(int offset, Position.Bias bias) {
        // The bias is ignored here, while the real method keeps it for insertions at the offset.
        return new PositionRef(offset);
    }

    public Task prepareDocument() {
        try {
            openDocument();
        } catch (IOException e) {
            ErrorManager.getDefault().notify(ErrorManager.UNKNOWN, e);
        }
        return new Task();
    }

    /** Parses the loaded document, or the file when no document is loaded (it stays unloaded). */
    public synchronized SourceElement getSource() {
        String text;
        try {
            text = doc != null ? doc.getText(0, doc.getLength()) : readFile();
        } catch (IOException | BadLocationException e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            text = "";
        }
        if (source == null || !text.equals(parsedText)) {
            source = new SourceElement(text);
            parsedText = text;
        }
        return source;
    }
}
