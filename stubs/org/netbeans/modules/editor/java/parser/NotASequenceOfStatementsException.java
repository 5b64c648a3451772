/* Stand-in for the IDE's Java source parser: thrown by EnclosingStatementList when the selection
 * cuts a statement of its block. */
package org.netbeans.modules.editor.java.parser;

public class NotASequenceOfStatementsException extends JavaParserVisitorException {
    public NotASequenceOfStatementsException(String message) {
        super(message);
    }
}
