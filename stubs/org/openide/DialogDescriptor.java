/* Stand-in for the IDE's dialogs API: a dialog description (shares the option objects of NotifyDescriptor). */
package org.openide;

public class DialogDescriptor extends NotifyDescriptor {

    public DialogDescriptor(Object message, String title, int optionType, int messageType,
                            Object[] options, Object initialValue) {
        super(message, title, optionType, messageType, options, initialValue);
    }
}
