/* Stand-in for the IDE's PositionRef: an offset in a file's document. */
package org.openide.text;

public class PositionRef {

    /**
     * Fixed here; the real PositionRef follows the text through edits.
     */
    private final int offset;

    PositionRef(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
