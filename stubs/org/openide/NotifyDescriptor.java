/* Stand-in for the IDE's dialogs API: the description of a question put to the user. */
package org.openide;

public class NotifyDescriptor {

    public static final int YES_NO_OPTION = 0;
    public static final int QUESTION_MESSAGE = 3;

    public static final Object YES_OPTION = Integer.valueOf(0);
    public static final Object NO_OPTION = Integer.valueOf(1);

    private final Object message;
    private final String title;
    private int optionType;

    /**
     * messageType, options and initialValue are dropped; the real descriptor keeps them.
     */
    public NotifyDescriptor(Object message, String title, int optionType, int messageType,
                            Object[] options, Object initialValue) {
        this.message = message;
        this.title = title;
        this.optionType = optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public Object getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
