/* Stand-in for the IDE's ErrorManager: prints only UNKNOWN (unexpected) errors to stderr. */
package org.openide;

public class ErrorManager {

    public static final int UNKNOWN = 0;
    public static final int INFORMATIONAL = 1;

    private static final ErrorManager DEFAULT = new ErrorManager();

    public static ErrorManager getDefault() {
        return DEFAULT;
    }

    public void notify(int severity, Throwable t) {
        // INFORMATIONAL is dropped; the real one logs.
        if (severity == UNKNOWN) {
            t.printStackTrace();
        }
    }
}
