/* Stand-in for the IDE's Java source parser: the exception a walk over the node tree throws, here
 * by EnclosingStatementList when the selection lies in no block. */
package org.netbeans.modules.editor.java.parser;

public class JavaParserVisitorException extends Exception {
    public JavaParserVisitorException(String message) {
        super(message);
    }
}
