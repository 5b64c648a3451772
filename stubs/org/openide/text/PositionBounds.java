/* Stand-in for the IDE's PositionBounds: a begin and an end position. */
package org.openide.text;

public class PositionBounds {

    private final PositionRef begin;
    private final PositionRef end;

    public PositionBounds(PositionRef begin, PositionRef end) {
        this.begin = begin;
        this.end = end;
    }

    public PositionRef getBegin() {
        return begin;
    }

    public PositionRef getEnd() {
        return end;
    }
}
