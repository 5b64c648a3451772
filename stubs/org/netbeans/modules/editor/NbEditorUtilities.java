/* Stand-in for the IDE editor's NbEditorUtilities: the DataObject a document was loaded from. */
package org.netbeans.modules.editor;

import javax.swing.text.Document;

import org.openide.loaders.DataObject;

public class NbEditorUtilities {

    private NbEditorUtilities() {
    }

    public static DataObject getDataObject(Document doc) {
        Object o = doc.getProperty(Document.StreamDescriptionProperty);
        return o instanceof DataObject ? (DataObject) o : null;
    }
}
