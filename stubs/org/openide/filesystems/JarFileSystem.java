/* Stand-in for the IDE's filesystems API: a jar archive mounted as a (read-only) file system. */
package org.openide.filesystems;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

public class JarFileSystem extends FileSystem {

    private File jar;

    public JarFileSystem() {
    }

    public void setJarFile(File f) throws PropertyVetoException, IOException {
        if (!f.isFile()) {
            throw new IOException("Not a file: " + f); // NOI18N
        }
        // Only the path is kept; the real one reads the archive.
        jar = FileUtil.normalize(f);
    }

    public File getJarFile() {
        return jar;
    }

    public String getDisplayName() {
        return jar == null ? "" : jar.getPath();
    }

    public boolean isReadOnly() {
        return true;
    }
}
