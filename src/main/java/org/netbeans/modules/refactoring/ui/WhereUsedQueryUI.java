/*
 * The user-interface side of the where-used query, which carries no parameters. isQuery returning
 * true makes Example.finish list the found elements and stop before doIt. The null panel and null
 * problems let Example.run go from preCheck straight to prepare.
 */
package org.netbeans.modules.refactoring.ui;

import java.text.MessageFormat;

import javax.swing.JPanel;

import org.netbeans.api.refactoring.AbstractRefactoring;
import org.netbeans.api.refactoring.Problem;
import org.netbeans.api.refactoring.ui.ParametersPanel;
import org.netbeans.api.refactoring.ui.RefactoringUI;
import org.netbeans.modules.refactoring.WhereUsedQuery;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Wraps one WhereUsedQuery. A query has no parameters, so there is no panel and nothing to check.
 */
public class WhereUsedQueryUI implements RefactoringUI {

	/**
	 * Set once in the constructor and returned by getRefactoring.
	 */
	private final WhereUsedQuery query;

	/** Creates a new instance of WhereUsedQueryUI */
	public WhereUsedQueryUI(WhereUsedQuery query) {
		this.query = query;
	}

	public boolean isQuery() {
		return true;
	}

	public JPanel getPanel(ParametersPanel parent) {
		// A null panel; Example.run passes no typed text for where-used, so the null is never
		// searched.
		return null;
	}

	public Problem setParameters() {
		// Nothing is set, so a null problem never stops Example.finish before prepare.
		return null;
	}

	public Problem checkParameters() {
		return null;
	}

	public AbstractRefactoring getRefactoring() {
		return query;
	}

	/**
	 * The declaration name is null when no declaration was found, and MessageFormat then prints
	 * "null".
	 */
	public String getDescription() {
		return new MessageFormat(NbBundle.getMessage(WhereUsedQueryUI.class, "DSC_WhereUsed")).format( //NOI18N
			new Object[] {query.getDeclName()});
	}

	public String getName() {
		return NbBundle.getMessage(WhereUsedQueryUI.class, "LBL_WhereUsed"); //NOI18N
	}

	public HelpCtx getHelpCtx() {
		return new HelpCtx("org.netbeans.api.refactoring.ui.ParametersPanelWhereUsed"); //NOI18N
	}

}
