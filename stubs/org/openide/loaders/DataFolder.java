/* Stand-in for the IDE's loaders API: the DataObject of a folder. */
package org.openide.loaders;

import java.util.ArrayList;

import org.openide.filesystems.FileObject;

public class DataFolder extends DataObject {

    DataFolder(FileObject fo) {
        super(fo);
    }

    public static DataFolder findFolder(FileObject fo) {
        if (!fo.isFolder()) {
            throw new IllegalArgumentException("Not a folder: " + fo); // NOI18N
        }
        return (DataFolder) lookup(fo);
    }

    /** The objects of the folder's entries now on disk. */
    public DataObject[] getChildren() {
        FileObject[] files = getPrimaryFile().getChildren();
        ArrayList result = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            result.add(lookup(files[i]));
        }
        return (DataObject[]) result.toArray(new DataObject[result.size()]);
    }
}
