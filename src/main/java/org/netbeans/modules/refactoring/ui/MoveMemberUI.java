/*
 * Supplies the panel and parameter handling for a move-member refactoring. The panel is a single
 * text field for the destination. Both checkParameters and setParameters resolve the trimmed text
 * the same way, through findDestination, to a file or folder in the mounted source roots. An
 * unresolved name becomes a fatal problem and the refactoring is never called; a resolved one is
 * passed on with the typed name. Each edit of the field is reported to the parent panel, so the
 * parent can react to every keystroke.
 */
package org.netbeans.modules.refactoring.ui;

import java.awt.BorderLayout;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.api.refactoring.AbstractRefactoring;
import org.netbeans.api.refactoring.Problem;
import org.netbeans.api.refactoring.ui.ParametersPanel;
import org.netbeans.api.refactoring.ui.RefactoringUI;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.refactoring.ClassPathManager;
import org.netbeans.modules.refactoring.MoveMemberRefactoring;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Wraps one MoveMemberRefactoring. The panel asks for the destination: a class such as "p.Dst" or
 * a package such as "p.q".
 */
public class MoveMemberUI implements RefactoringUI {

	/**
	 * Created in the constructor, one per UI, and returned unchanged by getRefactoring.
	 */
	private final MoveMemberRefactoring refactoring;

	private JPanel panel;
	/**
	 * Created eagerly rather than in getPanel, so setParameters works without a panel. It then
	 * reads the empty text, which findDestination resolves to the first source root.
	 */
	private final JTextField destField = new JTextField();

	/** Creates a new instance of MoveMemberUI */
	public MoveMemberUI(BaseDocument doc, int caretPosition) {
		refactoring = new MoveMemberRefactoring(doc, caretPosition);
	}

	public MoveMemberUI(Node n) {
		refactoring = new MoveMemberRefactoring(n);
	}

	public boolean isQuery() {
		return false;
	}

	/**
	 * Built once. Every edit of the destination is reported to the parent panel, like in
	 * ExtractMethodPanel.
	 */
	public JPanel getPanel(final ParametersPanel parent) {
		// The panel and its listener are built on the first call only. The listener keeps the
		// parent of that first call, and later parents are never told of edits.
		if (panel == null) {
			panel = new JPanel(new BorderLayout());
			panel.setName(getName());
			JLabel label = new JLabel();
			label.setLabelFor(destField);
			org.openide.awt.Mnemonics.setLocalizedText(label, NbBundle.getMessage(MoveMemberUI.class, "LBL_MoveTo")); //NOI18N
			panel.add(label, BorderLayout.WEST);
			panel.add(destField, BorderLayout.CENTER);
			destField.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent event) {
					// All three kinds of document change are reported the same way, with no event
					// object.
					parent.stateChanged(null);
				}

				public void insertUpdate(DocumentEvent event) {
					parent.stateChanged(null);
				}

				public void removeUpdate(DocumentEvent event) {
					parent.stateChanged(null);
				}
			});
		}
		return panel;
	}

	public Problem setParameters() {
		// Trimmed, so " p.Dst " resolves like "p.Dst".
		String name = destField.getText().trim();
		FileObject fo = findDestination(name);
		if (fo == null) {
			return destNotFound(name);
		}
		return refactoring.setParameters(fo, name);
	}

	public Problem checkParameters() {
		String name = destField.getText().trim();
		FileObject fo = findDestination(name);
		if (fo == null) {
			return destNotFound(name);
		}
		return refactoring.checkParameters(fo, name);
	}

	/**
	 * Looks in the mounted source folders, in mount order: "p.Dst" gives the file p/Dst.java when
	 * it exists, else "p.q" gives the folder p/q. The empty name gives the source root. Null when
	 * nothing is found.
	 */
	private FileObject findDestination(String name) {
		// Example: "p.Dst" becomes "p/Dst" on a '/' system. The loop looks for <root>/p/Dst.java
		// first and falls back to the folder <root>/p/Dst.
		String path = name.replace('.', File.separatorChar);
		String[] srcDirs = ClassPathManager.getSrcDirs();
		for (int i = 0; i < srcDirs.length; i++) {
			File f = new File(srcDirs[i], path + ".java"); //NOI18N
			// The empty-name test keeps a file literally named ".java" at a root from being taken.
			// An empty name always falls through to the root folder itself.
			if (name.length() == 0 || !f.isFile()) {
				f = new File(srcDirs[i], path);
				if (!f.isDirectory()) {
					// A root with neither a matching file nor a matching folder is skipped for the
					// next one in mount order.
					continue;
				}
			}
			// The file object list can be empty for a path that no mounted filesystem covers, and
			// the search then goes on with the next root.
			FileObject[] fos = FileUtil.fromFile(f);
			if (fos.length > 0) {
				return fos[0];
			}
		}
		return null;
	}

	private Problem destNotFound(String name) {
		// Always fatal; the typed name fills the message's first placeholder.
		return new Problem(true, new MessageFormat(NbBundle.getMessage(MoveMemberUI.class, "MSG_DestNotFound")).format( //NOI18N
			new Object[] {name}));
	}

	public AbstractRefactoring getRefactoring() {
		return refactoring;
	}

	/**
	 * The declaration name is null when no declaration was found, and MessageFormat then prints
	 * "null".
	 */
	public String getDescription() {
		return new MessageFormat(NbBundle.getMessage(MoveMemberUI.class, "DSC_Move")).format( //NOI18N
			new Object[] {refactoring.getDeclName()});
	}

	public String getName() {
		return NbBundle.getMessage(MoveMemberUI.class, "LBL_Move"); //NOI18N
	}

	public HelpCtx getHelpCtx() {
		return new HelpCtx("org.netbeans.api.refactoring.ui.ParametersPanelMove"); //NOI18N
	}

}
