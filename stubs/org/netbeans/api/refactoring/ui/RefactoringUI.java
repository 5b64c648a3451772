/* Stand-in for the IDE's refactoring framework: the user interface side of one refactoring. */
package org.netbeans.api.refactoring.ui;

import javax.swing.JPanel;

import org.netbeans.api.refactoring.AbstractRefactoring;
import org.netbeans.api.refactoring.Problem;
import org.openide.util.HelpCtx;

public interface RefactoringUI {

    String getName();

    String getDescription();

    boolean isQuery();

    /** The panel asking for the parameters, or null when there are none. */
    JPanel getPanel(ParametersPanel parent);

    Problem setParameters();

    Problem checkParameters();

    AbstractRefactoring getRefactoring();

    HelpCtx getHelpCtx();
}
