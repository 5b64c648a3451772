/* Stand-in for the IDE's dialogs API: asks on the console; "y" or "yes" answers YES_OPTION, anything else or no input NO_OPTION. */
package org.openide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The real dialog can also return CLOSED_OPTION when dismissed; this stub never does.
 */
public class DialogDisplayer {

    private static final DialogDisplayer DEFAULT = new DialogDisplayer();

    private InputStream in;
    private BufferedReader reader;

    public static DialogDisplayer getDefault() {
        return DEFAULT;
    }

    public synchronized Object notify(NotifyDescriptor nd) {
        System.out.println(nd.getTitle());
        System.out.println(nd.getMessage());
        if (reader == null || in != System.in) {
            in = System.in;
            reader = new BufferedReader(new InputStreamReader(in));
        }
        String line;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            line = null;
        }
        if (line != null && (line.trim().equalsIgnoreCase("y") || line.trim().equalsIgnoreCase("yes"))) { // NOI18N
            return NotifyDescriptor.YES_OPTION;
        }
        return NotifyDescriptor.NO_OPTION;
    }
}
