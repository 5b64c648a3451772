/*
 * Starts the where-used query on a Java source. enabled() accepts exactly one node that carries a
 * JavaDataObject and whose primary file is not on a jar filesystem. The two createRefactoringUI
 * overloads build the same WhereUsedQueryUI, either from an editor's document and caret offset or
 * from a node. The query UI has no panel, so nothing is asked of the user.
 */
package org.netbeans.modules.refactoring.ui;

import javax.swing.text.JTextComponent;

import org.netbeans.api.refactoring.ui.AbstractRefactoringAltAction;
import org.netbeans.api.refactoring.ui.RefactoringUI;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.java.JavaDataObject;
import org.netbeans.modules.refactoring.WhereUsedQuery;
import org.openide.ErrorManager;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.filesystems.JarFileSystem;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

/**
 * Finds the usages of the declaration at the caret, or of the node's element. Enabled for one Java
 * node outside jar archives.
 */
public class WhereUsedAltAction extends AbstractRefactoringAltAction {

	/** Creates a new instance of WhereUsedAltAction */
	public WhereUsedAltAction() {
		// The second argument is null, and the label comes from the resource bundle.
		super(NbBundle.getMessage(WhereUsedAltAction.class, "LBL_WhereUsedAction"), null); //NOI18N
		// Only the first character of the bundle's mnemonic string is used.
		setMnemonic(NbBundle.getMessage(WhereUsedAltAction.class, "LBL_WhereUsedActionMnemonic").charAt(0)); //NOI18N
	}

	protected boolean enabled(Node[] activatedNodes) {
		// A null array, an empty one or several nodes all disable the action.
		if (activatedNodes == null || activatedNodes.length != 1) {
			return false;
		}
		if (activatedNodes[0].getCookie(JavaDataObject.class) == null) {
			// only java allowed
			return false;
		}
		// The file system check happens only when the node yields a DataObject with a primary
		// file. A null primary file leaves the action enabled.
		DataObject dob = (DataObject) activatedNodes[0].getCookie(DataObject.class);
		try {
			if ((dob.getPrimaryFile() != null) && (dob.getPrimaryFile().getFileSystem() instanceof JarFileSystem)) {
				return false;
			}
		} catch (FileStateInvalidException ex) {
			// A file state error is only logged, and the action stays enabled.
			ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
		}
		return true;
	}

	protected RefactoringUI createRefactoringUI(JTextComponent target, int caretPosition) {
		// The document must be a BaseDocument; any other type throws ClassCastException.
		return new WhereUsedQueryUI(new WhereUsedQuery((BaseDocument) target.getDocument(), caretPosition));
	}

	protected RefactoringUI createRefactoringUI(Node n) {
		// The query resolves its declaration from the node's element.
		return new WhereUsedQueryUI(new WhereUsedQuery(n));
	}

}
