/* Stand-in for the IDE's filesystems API: a folder on disk mounted as a file system. */
package org.openide.filesystems;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class LocalFileSystem extends FileSystem {

    private File root;
    /** path -> FileObject, so each file has one FileObject */
    private final HashMap files = new HashMap();

    public LocalFileSystem() {
    }

    public void setRootDirectory(File dir) throws PropertyVetoException, IOException {
        if (!dir.isDirectory()) {
            throw new IOException("Not a directory: " + dir); // NOI18N
        }
        root = FileUtil.normalize(dir);
        files.clear();
    }

    public File getRootDirectory() {
        return root;
    }

    public String getDisplayName() {
        return root == null ? "" : root.getPath();
    }

    /** True when the (normalized) file is the root or lies below it. */
    boolean holds(File f) {
        if (root == null) {
            return false;
        }
        String r = root.getPath();
        String p = f.getPath();
        return p.equals(r) || p.startsWith(r.endsWith(File.separator) ? r : r + File.separator);
    }

    /** The FileObject of a normalized file below the root, one instance per path. */
    FileObject fileObject(File f) {
        FileObject fo = (FileObject) files.get(f.getPath());
        if (fo == null) {
            fo = new FileObject(this, f);
            files.put(f.getPath(), fo);
        }
        return fo;
    }
}
