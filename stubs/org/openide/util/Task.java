/* Stand-in for the IDE's Task: here always already finished. */
package org.openide.util;

public class Task {

    /**
     * Returns at once, unlike NetBeans, which blocks until the task finishes.
     */
    public void waitFinished() {
    }
}
