/* Stand-in for the IDE's filesystems API: the repository of mounted file systems, in mount order. */
package org.openide.filesystems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class Repository {

    private static final Repository DEFAULT = new Repository();

    private final ArrayList fileSystems = new ArrayList();

    public static Repository getDefault() {
        return DEFAULT;
    }

    /**
     * Unlike the IDE's Repository, adding a file system here fires no repository event.
     */
    public synchronized void addFileSystem(FileSystem fs) {
        if (!fileSystems.contains(fs)) {
            fileSystems.add(fs);
        }
    }

    public synchronized void removeFileSystem(FileSystem fs) {
        fileSystems.remove(fs);
    }

    public synchronized Enumeration getFileSystems() {
        return Collections.enumeration(new ArrayList(fileSystems));
    }
}
