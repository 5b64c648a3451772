/* Stand-in for the IDE's filesystems API: the error for a file object whose state is no longer valid. */
package org.openide.filesystems;

import java.io.IOException;

public class FileStateInvalidException extends IOException {
    public FileStateInvalidException(String message) {
        super(message);
    }
}
