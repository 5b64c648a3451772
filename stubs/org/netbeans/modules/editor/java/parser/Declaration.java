/* Stand-in for the IDE's Java source parser: a node kind of the tree JavaParser builds. */
package org.netbeans.modules.editor.java.parser;

/** A class, method or field declaration. */
public class Declaration extends Node {
    int formalComment = -1;

    /** The offset of the '/**' comment right before this declaration (only whitespace between), or -1. */
    public int getFormalCommentOffset() {
        return formalComment;
    }
}
