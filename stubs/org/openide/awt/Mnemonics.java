/* Stand-in for the IDE's Mnemonics: "&Name" sets the text "Name" with mnemonic 'N'. */
package org.openide.awt;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

public class Mnemonics {

    private Mnemonics() {
    }

    public static void setLocalizedText(JLabel label, String text) {
        // Every '&' is removed; the real method strips only the mnemonic marker.
        label.setText(text.replace("&", "")); // NOI18N
        int i = text.indexOf('&');
        if (i >= 0 && i + 1 < text.length()) {
            label.setDisplayedMnemonic(text.charAt(i + 1));
        }
    }

    public static void setLocalizedText(AbstractButton button, String text) {
        button.setText(text.replace("&", "")); // NOI18N
        int i = text.indexOf('&');
        if (i >= 0 && i + 1 < text.length()) {
            button.setMnemonic(text.charAt(i + 1));
        }
    }
}
