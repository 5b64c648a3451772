/*
 * Offers a move refactoring that can be reached from the editor or from a node. Enablement needs
 * exactly one activated node that has a JavaDataObject cookie and is not on a jar file system; if
 * the node is a class, it must be nested or be the only class in its source. From the editor, the
 * caret is first moved to a point on its line chosen by a simple text test, and then a
 * MoveMemberUI is created for the document.
 */
package org.netbeans.modules.refactoring.ui;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.api.refactoring.ui.AbstractRefactoringAltAction;
import org.netbeans.api.refactoring.ui.RefactoringUI;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.java.JavaDataObject;
import org.openide.ErrorManager;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.filesystems.JarFileSystem;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.util.NbBundle;

public class MoveAction extends AbstractRefactoringAltAction {
	
	/** Creates a new instance of MoveAction */
	public MoveAction() {
		super(NbBundle.getMessage(MoveAction.class, "LBL_MoveAction"), null); //NOI18N
		setMnemonic(NbBundle.getMessage(MoveAction.class, "LBL_MoveActionMnemonic").charAt(0)); //NOI18N
	}

	protected boolean enabled(Node[] activatedNodes) {
        if (activatedNodes != null && activatedNodes.length == 1) {
			return enableTheAnswer(activatedNodes[0]);
		}
		else {
			return false;
		}
	}

	/**
	 * The checks run in order, and the first failing one disables the action.
	 */
	private boolean enableTheAnswer(Node answer) {
	    if (answer.getCookie(JavaDataObject.class) == null) {
	        // only java allowed
	        return false;
	    }

		DataObject dob = (DataObject) answer.getCookie(DataObject.class);
		if (dob != null) {
		    try {
		        if ((dob.getPrimaryFile() != null) && (dob.getPrimaryFile().getFileSystem() != null)) {
			 	    boolean isArchive = 
		                (dob.getPrimaryFile().getFileSystem()) instanceof JarFileSystem;
			 	    if (isArchive) {
			 	        return false;
			 	    }
			 	}
		    }
		    catch (FileStateInvalidException ex) {
		        // A file-system failure is only logged, and the checks continue as if the file
		        // were not archived.
		        ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
		    }
		    
		}

		// nested classes are allowed; a top-level class only when it is the only class in its source
		ClassElement ce = (ClassElement) answer.getCookie(ClassElement.class);
		if (ce != null) {
			if (ce.getDeclaringClass() != null) {
				return true;
			} else {
				// For a top-level class, a source holding more than one class disables the action;
				// exactly one class enables it.
				boolean result = ce.getSource().getClasses().length > 1;
				return !result;
			}
		}

		// A node without a ClassElement cookie is enabled once the Java and archive checks pass.
		return true;
	}

	protected RefactoringUI createRefactoringUI(JTextComponent target, int caretPosition) {
		int newCaretPosition = caretPosition;
		try {
			int rowStart = Utilities.getRowStart((BaseDocument) target.getDocument(), caretPosition);
			int rowEnd = Utilities.getRowEnd((BaseDocument) target.getDocument(), caretPosition);
			String lineText = target.getDocument().getText(rowStart, rowEnd - rowStart);
			// A line that contains '(' but no '=' puts the caret on the character just before its
			// first '('; any other line sends the caret to the row end. For example, a row
			// starting at offset 100 with text "  void run() {" has '(' at index 10, so the caret
			// becomes 109.
			if ((lineText.indexOf('=') == -1) && lineText.indexOf('(') != -1) {
				newCaretPosition = Utilities.getRowStart((BaseDocument) target.getDocument(), caretPosition) + lineText.indexOf('(') - 1;
			} else {
				newCaretPosition = Utilities.getRowEnd((BaseDocument) target.getDocument(), caretPosition);
			}
		} catch (BadLocationException ex) {
			// If the line cannot be read, the original caret position is kept.
			ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
		}

		// The document must be a BaseDocument, as the casts here and above require.
		return new MoveMemberUI((BaseDocument) target.getDocument(), newCaretPosition);
	}

	protected RefactoringUI createRefactoringUI(Node n) {
		return new MoveMemberUI(n);
	}

}
