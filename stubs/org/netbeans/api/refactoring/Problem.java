/* Stand-in for the IDE's refactoring framework: a problem (fatal or a warning) in a chain of problems. */
package org.netbeans.api.refactoring;

public class Problem {

    private final boolean fatal;
    private final String message;
    private Problem next;

    public Problem(boolean fatal, String message) {
        this(fatal, message, null);
    }

    public Problem(boolean fatal, String message, Problem next) {
        this.fatal = fatal;
        this.message = message;
        this.next = next;
    }

    public boolean isFatal() {
        return fatal;
    }

    public String getMessage() {
        return message;
    }

    public Problem getNext() {
        return next;
    }

    public void setNext(Problem next) {
        this.next = next;
    }
}
