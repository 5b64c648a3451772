/* Stand-in for the IDE's refactoring framework: one element (a usage or a file) prepared by a refactoring. */
package org.netbeans.api.refactoring;

import org.openide.text.PositionBounds;

public interface RefactoringElement {

    String getText();

    String getDisplayText();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void performChange();

    Object getJavaElement();

    PositionBounds getPosition();

    int getStatus();

    String getResourceId();
}
