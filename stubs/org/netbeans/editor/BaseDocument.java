/* Stand-in for the IDE editor's BaseDocument: a plain text document with a modified flag and refactoring edit grouping. */
package org.netbeans.editor;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class BaseDocument extends PlainDocument {

    private static final Formatter FORMATTER = new Formatter();

    private boolean modified;
    private int atomicDepth;
    /** gathers the edits between refactoringLock and refactoringUnlock */
    private CompoundEdit refactoringEdit;

    public BaseDocument() {
        addUndoableEditListener((UndoableEditEvent e) -> {
            if (refactoringEdit != null) {
                refactoringEdit.addEdit(e.getEdit());
            }
        });
    }

    public synchronized void atomicLock() {
        // This stub only counts the nesting; the IDE's BaseDocument also takes the document's
        // write lock, so the edits up to atomicUnlock run as one.
        atomicDepth++;
    }

    public synchronized void atomicUnlock() {
        atomicDepth--;
    }

    /** Starts gathering edits into one undoable edit that begins with the previous one (if any). */
    public void refactoringLock(UndoableEdit previous) {
        refactoringEdit = new CompoundEdit();
        if (previous != null) {
            refactoringEdit.addEdit(previous);
        }
    }

    /** Ends the gathering and returns the edits made since refactoringLock as one edit. */
    public UndoableEdit refactoringUnlock() {
        CompoundEdit edit = refactoringEdit;
        refactoringEdit = null;
        if (edit != null) {
            edit.end();
        }
        return edit;
    }

    /** Runs the finder over the text from start to end; returns where it stopped. */
    public int find(Finder finder, int start, int end) throws BadLocationException {
        return finder.find(start, getText(start, end - start));
    }

    public Formatter getFormatter() {
        return FORMATTER;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    protected void insertUpdate(DefaultDocumentEvent chng, javax.swing.text.AttributeSet attr) {
        super.insertUpdate(chng, attr);
        modified = true;
    }

    protected void removeUpdate(DefaultDocumentEvent chng) {
        super.removeUpdate(chng);
        modified = true;
    }
}
