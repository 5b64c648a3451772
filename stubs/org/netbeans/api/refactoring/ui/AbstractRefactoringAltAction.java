/* Stand-in for the IDE's refactoring framework: the variant of AbstractRefactoringAction used in the alternative (node) menus. */
package org.netbeans.api.refactoring.ui;

import javax.swing.Icon;

public abstract class AbstractRefactoringAltAction extends AbstractRefactoringAction {

    public AbstractRefactoringAltAction(String name, Icon icon) {
        super(name, icon);
    }
}
