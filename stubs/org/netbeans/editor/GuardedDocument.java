/* Stand-in for the IDE editor's GuardedDocument: a document that could hold guarded sections (this one has none). */
package org.netbeans.editor;

public class GuardedDocument extends BaseDocument {

    public boolean isPosGuarded(int offset) {
        // This stub is always false; the IDE checks the document's guarded blocks.
        return false;
    }
}
