/* Stand-in for the IDE's nodes API: a node with a parent and a fixed list of cookies. */
package org.openide.nodes;

public class Node {

    private final Node parent;
    private final Object[] cookies;

    public Node(Node parent, Object[] cookies) {
        this.parent = parent;
        this.cookies = (Object[]) cookies.clone();
    }

    /** The first cookie that is an instance of the class, else null. */
    public Object getCookie(Class c) {
        for (int i = 0; i < cookies.length; i++) {
            if (c.isInstance(cookies[i])) {
                return cookies[i];
            }
        }
        return null;
    }

    public Node getParentNode() {
        return parent;
    }
}
