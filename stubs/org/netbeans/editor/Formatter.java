/* Stand-in for the IDE editor's Formatter: its writer passes the text through unchanged. */
package org.netbeans.editor;

import java.io.Writer;

public class Formatter {

    public Writer createWriter(BaseDocument doc, int offset, Writer writer) {
        // This stub returns the writer unchanged; the IDE's formatter writer indents the text
        // written through it.
        return writer;
    }
}
