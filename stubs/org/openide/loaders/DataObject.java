/* Stand-in for the IDE's loaders API: one DataObject per file, with its editor support as a cookie. */
package org.openide.loaders;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import org.netbeans.modules.java.JavaDataObject;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;
import org.openide.text.EditorSupport;

public class DataObject {

    /** path -> DataObject */
    private static final HashMap objects = new HashMap();

    private FileObject primaryFile;
    private final EditorSupport support;

    protected DataObject(FileObject fo) {
        primaryFile = fo;
        support = fo.isFolder() ? null : new EditorSupport(this);
    }

    /** The DataObject of the file: a JavaDataObject for *.java, a DataFolder for a folder. */
    public static DataObject find(FileObject fo) throws IOException {
        if (!FileUtil.toFile(fo).exists()) {
            // The real find throws DataObjectNotFoundException, a subclass of IOException; this
            // stub throws a plain IOException.
            throw new IOException("No such file: " + fo); // NOI18N
        }
        return lookup(fo);
    }

    static synchronized DataObject lookup(FileObject fo) {
        String path = FileUtil.toFile(fo).getPath();
        DataObject dob = (DataObject) objects.get(path);
        if (dob == null) {
            if (fo.isFolder()) {
                dob = new DataFolder(fo);
            } else if ("java".equals(fo.getExt())) { // NOI18N
                dob = new JavaDataObject(fo);
            } else {
                dob = new DataObject(fo);
            }
            objects.put(path, dob);
        }
        return dob;
    }

    public FileObject getPrimaryFile() {
        return primaryFile;
    }

    public String getName() {
        return primaryFile.getName();
    }

    /** The folder holding this object, null at the root of its file system. */
    public DataFolder getFolder() {
        FileObject parent = primaryFile.getParent();
        return parent == null ? null : DataFolder.findFolder(parent);
    }

    public Object getCookie(Class c) {
        if (c.isInstance(this)) {
            return this;
        }
        if (support != null && c.isInstance(support)) {
            return support;
        }
        return null;
    }

    /** A node whose cookies are this object, its source element (Java only) and its editor support. */
    public Node getNodeDelegate() {
        // A new Node is built on every call, whereas the real DataObject keeps one node delegate.
        if (support == null) {
            return new Node(null, new Object[] {this});
        }
        if (this instanceof JavaDataObject) {
            return new Node(null, new Object[] {this, support.getSource(), support});
        }
        return new Node(null, new Object[] {this, support});
    }

    /** Moves the file on disk into the folder; this object and its open document stay the same. */
    public void move(DataFolder target) throws IOException {
        File from = FileUtil.toFile(primaryFile);
        File to = new File(FileUtil.toFile(target.getPrimaryFile()), from.getName());
        Files.move(from.toPath(), to.toPath());
        FileObject[] fos = FileUtil.fromFile(to);
        FileObject moved = fos[0];
        for (int i = 0; i < fos.length; i++) {
            try {
                if (fos[i].getFileSystem() == target.getPrimaryFile().getFileSystem()) {
                    moved = fos[i];
                }
            } catch (FileStateInvalidException e) {
                // cannot happen for a mounted file; the first one is kept
            }
        }
        synchronized (DataObject.class) {
            objects.remove(from.getPath());
            primaryFile = moved;
            objects.put(FileUtil.toFile(moved).getPath(), this);
        }
    }
}
