/*
 * Holds one usage found by a refactoring: its file, the file element, a document offset, a display
 * line, its position bounds and an opaque tree object. Getters return these values as given to the
 * constructor, the enabled flag is the only state that changes, and toString rebuilds a
 * "file:line:column: text" line from the live document.
 */
package org.netbeans.modules.refactoring;

import javax.swing.text.BadLocationException;

import org.netbeans.api.refactoring.RefactoringElement;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.openide.text.PositionBounds;

/** 
 * This is a simple impl of RefactoringElement. It is the replace target.
 */
public class UsageElement implements RefactoringElement {

    public String fileName;
    public FileElement element;
    public int offset;
    PositionBounds bounds;
    String text;
    boolean enabled = true;

    /**
     * Opaque object handed back unchanged by getItem.
     */
    Object tree;

    public UsageElement(String fileName, FileElement element, int offset, 
        String textLine, PositionBounds bounds, Object tree) {
	this.fileName = fileName;
        this.element = element;
        this.offset = offset;
        this.bounds = bounds;
        this.text = textLine;
        this.tree = tree;
    }
    
    public String getText() {
        return text;
    }

    public String getDisplayText() {
        return text;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
        
    public void performChange() {}
    
    public Object getJavaElement() {
        return element;
    }

    public PositionBounds getPosition() {
        return bounds;
    }

    public int getStatus() {
        return 0;
    }

    public String getResourceId() {
        return null;
    }
    
    public Object getItem() {
        return tree;
    }

    public String toString() {
        try {
            // Reopens the document using the element's string form as the path, then turns the
            // 0-based line and column into 1-based numbers.
            BaseDocument doc = Util.getDocument(element.toString());
            int line = Utilities.getLineOffset(doc, offset) + 1;
            int column = Util.getCharOffset(doc, offset) + 1;

            // This local offset hides the field; the line's text runs from its row start to the
            // next row's start, or to the row end on the last line, where the next start is -1.
            int offset = Utilities.getRowStartFromLineOffset(doc, line - 1);
            int offset2 = Utilities.getRowStartFromLineOffset(doc, line);
            if (offset2 == -1) offset2 = Utilities.getRowEnd(doc, offset);
            return element + ":" + line + ":" + column + ": " + doc.getText(offset, offset2 - offset);
        } catch (BadLocationException ble) {}

        // If any offset is out of range, the stored text is returned instead.
        return text;
    }

    public String getFileName() {
        return fileName;
    }
}
