/* Stand-in for the IDE's Java source parser: finds the whole statements of one block that a
 * selection holds. */
package org.netbeans.modules.editor.java.parser;

import java.util.ArrayList;

public class EnclosingStatementList {
    /** The Statement nodes found, in order. */
    public ArrayList collectedStatements = new ArrayList();
    /** The Block holding them. */
    public Block enclosingBlock;

    private final int start;
    private final int end;

    /** start..end is the selection, end exclusive. */
    public EnclosingStatementList(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Takes the innermost block whose braces hold the selection, and collects its statements that
     * lie in the selection; only whitespace and comments of the block may be selected besides
     * them.
     */
    public void getEnclosingStatements(CompilationUnit cu) throws NotASequenceOfStatementsException, JavaParserVisitorException {
        if (start < cu.begin || end - 1 > cu.end || start >= end) {
            throw new InvalidSelectionError("The selection " + start + ".." + end + " is not within the text");
        }
        Block block = null;
        Node n = cu;
        descend:
        while (true) {
            for (Node child : n.children) {
                if (child.begin <= start && end - 1 <= child.end) {
                    n = child;
                    if (n instanceof Block && n.begin < start && end - 1 < n.end) {
                        block = (Block) n;
                    }
                    continue descend;
                }
            }
            break;
        }
        if (block == null) {
            throw new JavaParserVisitorException("The selection " + start + ".." + end + " is not inside a block");
        }
        for (Node s : block.children) {
            if (s.end < start || s.begin >= end) {
                continue;
            }
            if (s.begin < start || s.end >= end) {
                if ((s.begin < start && inNestedBlock(s, start)) || (s.end >= end && inNestedBlock(s, end - 1))) {
                    throw new InvalidSelectionError("The selection " + start + ".." + end + " spans parts of two blocks");
                }
                throw new NotASequenceOfStatementsException("The selection " + start + ".." + end + " cuts the statement at " + s.begin + ".." + s.end);
            }
            collectedStatements.add(s);
        }
        enclosingBlock = block;
    }

    /** Whether offset lies inside a block that is, or is nested in, statement s. */
    private static boolean inNestedBlock(Node s, int offset) {
        for (Node n = Node.getNearestEnclosingNode(s, offset); n != s.parent; n = n.parent) {
            if (n instanceof Block) {
                return true;
            }
        }
        return false;
    }
}
