/* Stand-in for the IDE's SourceCookie: the parsed source element of a Java file. */
package org.openide.cookies;

import org.openide.src.SourceElement;
import org.openide.util.Task;

public interface SourceCookie {

    SourceElement getSource();

    /** A source cookie that is also an editor cookie. */
    public interface Editor extends SourceCookie, EditorCookie {

        /** Loads the document; the returned task is already finished. */
        Task prepareDocument();
    }
}
