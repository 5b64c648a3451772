/* Stand-in for the IDE's refactoring framework: an action that builds a RefactoringUI from the focused editor or from a node. */
package org.netbeans.api.refactoring.ui;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.NbEditorUtilities;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public abstract class AbstractRefactoringAction extends SystemAction {

    private final String name;

    public AbstractRefactoringAction(String name, Icon icon) {
        this.name = name;
        putValue(SMALL_ICON, icon);
    }

    public void setMnemonic(char mnemonic) {
        putValue(MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
    }

    protected abstract boolean enabled(Node[] activatedNodes);

    protected abstract RefactoringUI createRefactoringUI(JTextComponent target, int caretPosition);

    protected abstract RefactoringUI createRefactoringUI(Node n);

    /** The editor component that has the focus, or null. */
    protected JTextComponent getTextComponent() {
        return Utilities.getFocusedComponent();
    }

    /** The caret of the focused editor component, -1 when none has the focus. */
    protected int getCaretPosition() {
        JTextComponent c = getTextComponent();
        return c == null ? -1 : c.getCaretPosition();
    }

    public String getName() {
        return name;
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(getClass().getName());
    }

    public boolean isEnabled(Node[] activatedNodes) {
        return enabled(activatedNodes);
    }

    /**
     * Null when not enabled. The UI is built from the focused editor when it shows the document of
     * the first node's DataObject (or when no node is given), else from the first node.
     */
    public RefactoringUI performAction(Node[] activatedNodes) {
        // This stub hands the built UI back to its caller; the IDE's node action returns nothing
        // from performAction and opens the refactoring dialog itself.
        if (!enabled(activatedNodes)) {
            return null;
        }
        JTextComponent c = getTextComponent();
        if (c != null) {
            if (activatedNodes == null || activatedNodes.length == 0) {
                return createRefactoringUI(c, getCaretPosition());
            }
            DataObject dob = (DataObject) activatedNodes[0].getCookie(DataObject.class);
            if (dob != null && NbEditorUtilities.getDataObject(c.getDocument()) == dob) {
                return createRefactoringUI(c, getCaretPosition());
            }
        }
        return createRefactoringUI(activatedNodes[0]);
    }
}
