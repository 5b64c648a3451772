/* Stand-in for the IDE's filesystems API: a mounted file system (always valid, visible, not the default one). */
package org.openide.filesystems;

public abstract class FileSystem {

    public boolean isValid() {
        return true;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isDefault() {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

    public abstract String getDisplayName();
}
