/* Stand-in for the IDE's Java source parser: the node of the tree JavaParser builds, with document
 * offsets (the end offset is inclusive: the offset of the node's last character). */
package org.netbeans.modules.editor.java.parser;

import java.util.ArrayList;

public class Node {
    Node parent;
    final ArrayList<Node> children = new ArrayList<>();
    int begin = -1;
    int end = -1;

    public Node jjtGetParent() {
        return parent;
    }

    /** The i-th child, or null past the last child. */
    public Node jjtGetChild(int i) {
        return i < children.size() ? children.get(i) : null;
    }

    public int jjtGetNumChildren() {
        return children.size();
    }

    public int getBeginOffset() {
        return begin;
    }

    /** The offset of the node's last character. */
    public int getEndOffset() {
        return end;
    }

    public int getLength() {
        return end - begin + 1;
    }

    /** Prints this subtree to System.out, one node a line, each level indented one more space. */
    public void dump(String prefix) {
        System.out.println(prefix + toString() + " " + begin + "-" + end);
        for (Node child : children) {
            child.dump(prefix + " ");
        }
    }

    /** The kind name. */
    public String toString() {
        return getClass().getSimpleName();
    }

    /** The innermost node under root whose range holds offset (root itself when no child does). */
    public static Node getNearestEnclosingNode(Node root, int offset) {
        Node n = root;
        search:
        while (true) {
            for (Node child : n.children) {
                if (child.begin <= offset && offset <= child.end) {
                    n = child;
                    continue search;
                }
            }
            return n;
        }
    }

    /**
     * The last method or constructor declaration of the class that holds node; when that class has
     * none, its last member.
     */
    public static Node getLastMethodOrConstructorNode(Node node) {
        Node body = node.parent;
        while (body != null && !(body instanceof ClassBody)) {
            body = body.parent;
        }
        if (body == null || body.children.isEmpty()) {
            return null;
        }
        for (int i = body.children.size(); i-- > 0; ) {
            if (body.children.get(i) instanceof MethodDeclaration) {
                return body.children.get(i);
            }
        }
        return body.children.get(body.children.size() - 1);
    }
}
