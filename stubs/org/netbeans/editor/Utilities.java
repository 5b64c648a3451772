/* Stand-in for the IDE editor's Utilities: row, line and word arithmetic on a document, reformatting, and the focused editor component. */
package org.netbeans.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class Utilities {

    private static JTextComponent focusedComponent;

    private Utilities() {
    }

    private static Element row(BaseDocument doc, int offset) throws BadLocationException {
        if (offset < 0 || offset > doc.getLength()) {
            throw new BadLocationException("Invalid offset", offset); // NOI18N
        }
        Element root = doc.getDefaultRootElement();
        return root.getElement(root.getElementIndex(offset));
    }

    /** The start offset of the row holding the offset. */
    public static int getRowStart(BaseDocument doc, int offset) throws BadLocationException {
        return row(doc, offset).getStartOffset();
    }

    /** The offset of the '\n' ending the row holding the offset, or the document length. */
    public static int getRowEnd(BaseDocument doc, int offset) throws BadLocationException {
        return Math.min(row(doc, offset).getEndOffset() - 1, doc.getLength());
    }

    /** The 0-based line index of the offset. */
    public static int getLineOffset(BaseDocument doc, int offset) throws BadLocationException {
        row(doc, offset);
        return doc.getDefaultRootElement().getElementIndex(offset);
    }

    /** The start offset of the 0-based line, -1 past the last line. */
    public static int getRowStartFromLineOffset(BaseDocument doc, int lineIndex) {
        Element root = doc.getDefaultRootElement();
        if (lineIndex < 0 || lineIndex >= root.getElementCount()) {
            return -1;
        }
        return root.getElement(lineIndex).getStartOffset();
    }

    /**
     * The start of the Java identifier holding the offset or ending right at it; a punctuation
     * character ending right at it is a word of its own; else the offset itself.
     */
    public static int getWordStart(BaseDocument doc, int offset) throws BadLocationException {
        row(doc, offset);
        String text = doc.getText(0, doc.getLength());
        int i = offset;
        while (i > 0 && Character.isJavaIdentifierPart(text.charAt(i - 1))) {
            i--;
        }
        return i == offset && i > 0 && !Character.isWhitespace(text.charAt(i - 1)) ? i - 1 : i;
    }

    /**
     * Re-indents every line touched by the range: 4 spaces per unclosed '{' before the line
     * start, one level less for a line starting with '}'. Braces in string and char literals
     * and in comments do not count. A blank line becomes empty.
     */
    public static void reformat(BaseDocument doc, int startOffset, int endOffset) throws BadLocationException {
        // This stub indents by counting braces in the raw text, 4 spaces a level; the IDE's
        // reformat runs the document's own formatter and indent settings instead.
        int first = getLineOffset(doc, startOffset);
        int last = getLineOffset(doc, Math.max(startOffset, Math.min(endOffset, doc.getLength() + 1) - 1));
        String text = doc.getText(0, doc.getLength());
        int[] depth = new int[last - first + 1];
        boolean[] inComment = new boolean[last - first + 1];
        int d = 0;
        int line = 0;
        boolean blockComment = false, lineComment = false;
        char quote = 0;
        for (int i = 0; i <= text.length() && line <= last; i++) {
            if (i == 0 || text.charAt(i - 1) == '\n') {
                if (line >= first) {
                    depth[line - first] = d;
                    inComment[line - first] = blockComment;
                }
                line++;
                lineComment = false;
                quote = 0;
            }
            if (i == text.length()) {
                break;
            }
            char c = text.charAt(i);
            char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
            if (blockComment) {
                if (c == '*' && next == '/') {
                    blockComment = false;
                    i++;
                }
            } else if (lineComment) {
                // up to the end of the line
            } else if (quote != 0) {
                if (c == '\\') {
                    i++;
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '/' && next == '*') {
                blockComment = true;
                i++;
            } else if (c == '/' && next == '/') {
                lineComment = true;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '{') {
                d++;
            } else if (c == '}' && d > 0) {
                d--;
            }
        }
        // from the last line up, so the offsets of the lines above stay valid
        for (int l = last; l >= first; l--) {
            int start = getRowStartFromLineOffset(doc, l);
            int end = getRowEnd(doc, start);
            String row = doc.getText(start, end - start);
            int ws = 0;
            while (ws < row.length() && (row.charAt(ws) == ' ' || row.charAt(ws) == '\t')) {
                ws++;
            }
            String content = row.substring(ws);
            String indent = "";
            if (content.length() > 0) {
                int level = content.startsWith("}") ? Math.max(depth[l - first] - 1, 0) : depth[l - first];
                indent = "    ".repeat(level) + (inComment[l - first] && content.startsWith("*") ? " " : ""); // NOI18N
            }
            if (!row.substring(0, ws).equals(indent)) {
                doc.replace(start, ws, indent, null);
            }
        }
    }

    /** The editor component that has the focus, null when none. */
    public static synchronized JTextComponent getFocusedComponent() {
        // This stub returns only what setFocusedComponent last stored; the IDE's Utilities tracks
        // the last focused editor component itself.
        return focusedComponent;
    }

    public static synchronized void setFocusedComponent(JTextComponent c) {
        focusedComponent = c;
    }
}
