/* Stand-in for the IDE's Java support: the DataObject of a *.java source file. */
package org.netbeans.modules.java;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

public class JavaDataObject extends DataObject {

    public JavaDataObject(FileObject fo) {
        super(fo);
    }
}
