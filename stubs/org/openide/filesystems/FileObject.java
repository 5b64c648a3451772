/* Stand-in for the IDE's filesystems API: a real file or folder under a mounted LocalFileSystem. */
package org.openide.filesystems;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class FileObject {

    private final LocalFileSystem fs;
    final File file;

    FileObject(LocalFileSystem fs, File file) {
        this.fs = fs;
        this.file = file;
    }

    public String getNameExt() {
        return file.equals(fs.getRootDirectory()) ? "" : file.getName();
    }

    public String getName() {
        String n = getNameExt();
        int i = n.lastIndexOf('.');
        return (i <= 0 || isFolder()) ? n : n.substring(0, i);
    }

    public String getExt() {
        String n = getNameExt();
        int i = n.lastIndexOf('.');
        return (i <= 0 || isFolder()) ? "" : n.substring(i + 1);
    }

    /** The containing folder, null at the root of the file system. */
    public FileObject getParent() {
        if (file.equals(fs.getRootDirectory())) {
            return null;
        }
        return fs.fileObject(file.getParentFile());
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isReadOnly() {
        return fs.isReadOnly() || !file.canWrite();
    }

    public void delete() throws IOException {
        if (!file.delete()) {
            throw new IOException("Cannot delete " + file); // NOI18N
        }
    }

    /**
     * Never throws here; the real method throws when the file system is no longer valid.
     */
    public FileSystem getFileSystem() throws FileStateInvalidException {
        return fs;
    }

    /** The path from the root, segments joined by separatorChar, without the extension. */
    public String getPackageName(char separatorChar) {
        FileObject parent = getParent();
        if (parent == null) {
            return "";
        }
        String p = parent.getPackageName(separatorChar);
        return p.length() == 0 ? getName() : p + separatorChar + getName();
    }

    /** The entries of this folder now on disk, sorted by name (empty for a file). */
    public FileObject[] getChildren() {
        File[] list = file.listFiles();
        if (list == null) {
            return new FileObject[0];
        }
        Arrays.sort(list);
        ArrayList result = new ArrayList();
        for (int i = 0; i < list.length; i++) {
            result.add(fs.fileObject(list[i]));
        }
        return (FileObject[]) result.toArray(new FileObject[result.size()]);
    }

    public String toString() {
        return file.getPath();
    }
}
