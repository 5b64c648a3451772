/* Stand-in for the IDE's Java source parser: thrown by EnclosingStatementList when the selection
 * spans parts of two blocks or lies outside the text. */
package org.netbeans.modules.editor.java.parser;

public class InvalidSelectionError extends Error {
    public InvalidSelectionError(String message) {
        super(message);
    }
}
