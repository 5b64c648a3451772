/* Stand-in for the IDE's refactoring framework: the dialog panel that holds a RefactoringUI's panel and rechecks its parameters on each change. */
package org.netbeans.api.refactoring.ui;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import org.netbeans.api.refactoring.Problem;

public class ParametersPanel extends JPanel {

    private final RefactoringUI ui;
    private boolean previewEnabled = true;
    private Problem problem;

    public ParametersPanel(RefactoringUI ui) {
        this.ui = ui;
    }

    public void setPreviewEnabled(boolean enabled) {
        // This stub only stores the flag; the IDE's panel also enables or disables its preview
        // button.
        previewEnabled = enabled;
    }

    /** Checks the parameters again and keeps the result. */
    public void stateChanged(ChangeEvent event) {
        problem = ui.checkParameters();
    }

    /** The result of the last check. */
    public Problem getProblem() {
        return problem;
    }
}
