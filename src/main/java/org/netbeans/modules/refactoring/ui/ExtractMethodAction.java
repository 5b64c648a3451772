/*
 * Registers the extract-method action. It reads its label and mnemonic from the resource bundle,
 * and it builds an ExtractMethodUI from the current text component and caret position, whether the
 * action is invoked from the editor or from a node. The action is enabled only for a single
 * activated node that carries a source Element and has no parent node, whose primary file, when
 * known, is not on a JarFileSystem, and only while the action's text component has selected text.
 * Because the enabled check reads the live editor state, its answer can change between calls for
 * the same nodes.
 */
package org.netbeans.modules.refactoring.ui;

import com.sun.forte4j.Debug;

import javax.swing.text.JTextComponent;

import org.netbeans.api.refactoring.ui.AbstractRefactoringAction;
import org.netbeans.api.refactoring.ui.RefactoringUI;
import org.openide.ErrorManager;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.filesystems.JarFileSystem;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.src.Element;
import org.openide.util.NbBundle;

public class ExtractMethodAction extends AbstractRefactoringAction {
	
	/** Creates a new instance of ExtractMethodAction */
	public ExtractMethodAction() {
		super(NbBundle.getMessage(ExtractMethodAction.class, "LBL_ExtractMethodAction"), null); //NOI18N
		// Only the first character of the localized mnemonic text is used.
		setMnemonic(NbBundle.getMessage(ExtractMethodAction.class, "LBL_ExtractMethodActionMnemonic").charAt(0)); //NOI18N
	}

	protected RefactoringUI createRefactoringUI(JTextComponent target, int caretPosition) {
		return new ExtractMethodUI(target, caretPosition);
	}

	/**
	 * The node is ignored, so invoking from a node behaves exactly like invoking from the editor.
	 */
	protected RefactoringUI createRefactoringUI(Node n) {
		return new ExtractMethodUI(getTextComponent(), getCaretPosition());
	}

	/**
	 * Walks up from f and prepends each folder's name with a dot, stopping before the folder that
	 * has no parent. For example, folder c inside b inside a inside the root gives "a.b.c". The
	 * root itself, or a null folder, gives null.
	 */
	private String getPackageName(DataFolder f) {
		String name = null;
		while (f != null && f.getFolder() != null) {
			if (name == null) {
				name = f.getName();
			} else {
				name = f.getName() + '.' + name;
			}
			f = f.getFolder();
		}
		return name;
	}

	protected boolean enabled(Node[] activatedNodes) {
        if (activatedNodes != null && activatedNodes.length == 1) {
			// check, that it is a source element
			boolean okSection = (activatedNodes[0].getCookie(Element.class) != null);
			if (!okSection) {
				return false;
			}
			// check, that it does not have a parent
			if (activatedNodes[0].getParentNode() != null) {
				return false;
			}

			// The archive test runs only when the node also exposes a DataObject; otherwise
			// enablement depends on the selection alone.
			DataObject dob = (DataObject) activatedNodes[0].getCookie(DataObject.class);
			if (dob != null) {
				try {
					if ((dob.getPrimaryFile() != null) && (dob.getPrimaryFile().getFileSystem() != null)) {
						boolean isArchive =
					
							(dob.getPrimaryFile().getFileSystem()) instanceof JarFileSystem;
						if (isArchive) {
							return false;
						}
					}
				} catch (FileStateInvalidException ex) {
					// A file-system failure is only logged at informational level, and the check
					// then goes on as if the file were not in an archive.
					ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
				}

			}

			boolean result = false;
			// The debug block only reports the selection and has no effect on the result.
			if (Debug.isEnabled()) {
				Debug.debug(this, "");
				Debug.verboseBegin(this, "enabled(Node[] activatedNodes)"); //NOI18N
			
				if (getTextComponent() != null) {
					if (getTextComponent().getSelectedText() != null) {
						Debug.debug(this, "  selected text=" + getTextComponent().getSelectedText());
					} else {
						Debug.debug(this, "  selected text is NULL"); //NOI18N
					}
				} else {
					Debug.debug(this, "  textComponent is NULL"); //NOI18N	    		  		    		
				}
			
			}
		
			// Enablement ends on the editor selection: a null text component or no selected text
			// disables the action.
			result = ((getTextComponent()) != null && getTextComponent().getSelectedText() != null);

			return result;
		}
		else {
			return false;
		}
	}

}
