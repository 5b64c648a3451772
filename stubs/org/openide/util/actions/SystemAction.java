/* Stand-in for the IDE's actions API: an action with one shared instance per class. */
package org.openide.util.actions;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.HelpCtx;

public abstract class SystemAction extends AbstractAction {

    private static final HashMap instances = new HashMap();

    /** The shared instance of the class, made by its no-arg constructor on first use. */
    public static synchronized SystemAction get(Class actionClass) {
        SystemAction a = (SystemAction) instances.get(actionClass);
        if (a == null) {
            try {
                a = (SystemAction) actionClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + actionClass.getName(), e); // NOI18N
            }
            instances.put(actionClass, a);
        }
        return a;
    }

    /** The same shared instance as get(Class). */
    public static SystemAction findObject(Class actionClass) {
        // This stub always creates the instance, unlike NetBeans, where findObject(Class) gives
        // null until the instance exists.
        return get(actionClass);
    }

    public abstract String getName();

    public abstract HelpCtx getHelpCtx();

    /** Menu items read the action's name through this key. */
    public Object getValue(String key) {
        return Action.NAME.equals(key) ? getName() : super.getValue(key);
    }

    public void actionPerformed(ActionEvent ev) {
    }
}
