/*
 * A popup-only system action that groups the Move and Extract Method actions in one submenu of the
 * Java source node's action list.
 */
package org.netbeans.modules.refactoring.ui;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

/**
 * The "Refactor" submenu of the Java source node: Move and Extract Method.
 */
public class RSMJavaDOAction extends SystemAction {

	public String getName() {
		return NbBundle.getMessage(RSMJavaDOAction.class, "LBL_RSMJavaDOAction"); //NOI18N
	}

	public HelpCtx getHelpCtx() {
		return new HelpCtx("org.netbeans.modules.refactoring.ui.RSMJavaDOAction"); //NOI18N
	}

	/**
	 * A submenu named like this action, with one item per refactoring action. The items share the
	 * actions' single instances.
	 */
	public JMenuItem getPopupPresenter() {
		// A new menu is built on every call, so Example.names and Example.action walk fresh items.
		// Each item is backed by the action's shared instance, which is why getAction on an item
		// can be cast to the action class.
		JMenu menu = new JMenu(getName());
		menu.add(new JMenuItem(SystemAction.get(MoveAction.class)));
		menu.add(new JMenuItem(SystemAction.get(ExtractMethodAction.class)));
		return menu;
	}

}
