/*
 * Adapts the ExtractMethod refactoring to the RefactoringUI contract. It creates the refactoring
 * from either an editor position or a node, supplies one lazily built ExtractMethodPanel, and
 * passes the entered method name into the refactoring. Both setParameters and checkParameters read
 * the name from the panel, so getPanel must have been called first. When the refactoring reports
 * no problem, the panel's signature area is refreshed from the refactoring's method header.
 */
package org.netbeans.modules.refactoring.ui;

import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.netbeans.api.refactoring.AbstractRefactoring;
import org.netbeans.api.refactoring.Problem;
import org.netbeans.api.refactoring.ui.ParametersPanel;
import org.netbeans.api.refactoring.ui.RefactoringUI;
import org.netbeans.modules.refactoring.ExtractMethod;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ExtractMethodUI implements RefactoringUI {

	private final ExtractMethod refactoring;
	/**
	 * The last name read from the panel; getDescription formats it, and it is null until a
	 * parameter step has run.
	 */
	private String methodName;

	private ExtractMethodPanel panel;

	/** Creates a new instance of ExtractMethodUI */
	public ExtractMethodUI(JTextComponent target, int caretPosition) {
		refactoring = new ExtractMethod(target, caretPosition);
	}

	public ExtractMethodUI(Node n) {
		refactoring = new ExtractMethod(n);
	}

	public boolean isQuery() {
		return false;
	}

	/**
	 * The panel is created and registered with the refactoring on the first call only; later calls
	 * return the same panel and ignore the parent passed in.
	 */
	public JPanel getPanel(ParametersPanel parent) {
		if (panel == null) {
			panel = new ExtractMethodPanel(parent);
			refactoring.setExtractMethodPanel(panel);
		}
		return panel;
	}

	public Problem setParameters() {
		methodName = panel.getNameValue();
		Problem p = refactoring.setParameters(methodName);
		// A non-null Problem is returned at once, leaving the displayed signature unchanged.
		if (p != null) {
			return p;
		}
		// The header is built with a fresh empty list and false, and its string form becomes the
		// shown signature.
		panel.setSignature(refactoring.getMethodHeader(new ArrayList(), false).toString());
		return null;
	}

	public Problem checkParameters() {
		methodName = panel.getNameValue();
		Problem p = refactoring.checkParameters(methodName);
		if (p != null) {
			return p;
		}
		panel.setSignature(refactoring.getMethodHeader(new ArrayList(), false).toString());
		return null;
	}

	public AbstractRefactoring getRefactoring() {
		return refactoring;
	}

	public String getDescription() {
		return new MessageFormat(NbBundle.getMessage(ExtractMethodAction.class, "DSC_ExtractMethod")).format(
			new Object[] {methodName});
	}

	public String getName() {
		return NbBundle.getMessage(ExtractMethodAction.class, "LBL_ExtractMethod");
	}

	public HelpCtx getHelpCtx() {
		return new HelpCtx("org.netbeans.api.refactoring.ui.ParametersPanelExtractMethod");
	}

}
