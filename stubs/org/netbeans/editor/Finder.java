/* Stand-in for the IDE editor's Finder: a search run by BaseDocument.find over a stretch of text. */
package org.netbeans.editor;

public interface Finder {

    /**
     * Reads the text, which starts at document offset startOffset, and returns the offset where
     * the search ended.
     */
    int find(int startOffset, String text);
}
