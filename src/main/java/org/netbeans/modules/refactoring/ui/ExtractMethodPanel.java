/*
 * Builds the extract-method form: a method-name field prefilled with "newMethod" and fully
 * selected, above a read-only area that shows the method signature. The constructor turns off the
 * parent ParametersPanel's preview. It also registers a listener so that every edit of the name
 * calls the parent's stateChanged, which lets the parent re-run its checks. The owning UI reads
 * the name through getNameValue and pushes a computed signature back through setSignature.
 */
package org.netbeans.modules.refactoring.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.api.refactoring.ui.ParametersPanel;
import org.openide.util.NbBundle;

public class ExtractMethodPanel extends javax.swing.JPanel {

    /**
     * The hosting dialog, kept so the name listener can notify it; being transient, it is skipped
     * if the panel is serialized.
     */
    private final transient ParametersPanel parent;

    /** Creates new form ExtractMethodPanel */
    public ExtractMethodPanel(ParametersPanel parent) {
		setName(NbBundle.getMessage(ExtractMethodPanel.class, "LBL_ExtractMethod"));
		this.parent = parent;

		// The components must exist before the focus request and the listener below use nameField.
		initComponents();

		parent.setPreviewEnabled(false);

		nameField.requestFocus();

		// All three document event kinds are forwarded the same way with a null event, so any
		// insert, removal or attribute change triggers revalidation.
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(final DocumentEvent event) {
				ExtractMethodPanel.this.parent.stateChanged(null);
			}

			public void insertUpdate(final DocumentEvent event) {
				ExtractMethodPanel.this.parent.stateChanged(null);
			}

			public void removeUpdate(final DocumentEvent event) {
				ExtractMethodPanel.this.parent.stateChanged(null);
			}
		});

	}

	public void requestFocus() {
		nameField.requestFocus();
	}
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
  private void initComponents() {
    jPanel2 = new javax.swing.JPanel();
    label = new javax.swing.JLabel();
    nameField = new javax.swing.JTextField();
    jPanel1 = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    methodSignature = new javax.swing.JTextArea();

    // A single column with rows added as needed: the name row on top and the signature row below.
    setLayout(new java.awt.GridLayout(0, 1));

    // Insets are 12 pixels on top and left and 11 on bottom and right.
    setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(12, 12, 11, 11)));
    jPanel2.setLayout(new java.awt.GridBagLayout());

    label.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    label.setLabelFor(nameField);
    org.openide.awt.Mnemonics.setLocalizedText(label, NbBundle.getMessage(ExtractMethodPanel.class, "LBL_MethodName"));
    jPanel2.add(label, new java.awt.GridBagConstraints());

    nameField.setText("");
    // The default name is fully selected, so the first keystroke replaces it.
    nameField.setText("newMethod");
    nameField.selectAll();
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    // The field stretches to fill the row horizontally, while the label keeps its preferred size.
    gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    jPanel2.add(nameField, gridBagConstraints1);

    add(jPanel2);

    jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.X_AXIS));

    // This text comes straight from the package Bundle through ResourceBundle, and this label gets
    // no mnemonic or labelFor link.
    jLabel1.setText(java.util.ResourceBundle.getBundle("org/netbeans/modules/refactoring/ui/Bundle").getString("LBL_MethodSignature"));
    jPanel1.add(jLabel1);

    // The signature area is for display only; its text is set solely through setSignature.
    methodSignature.setEditable(false);
    methodSignature.setBorder(new javax.swing.border.CompoundBorder());
    jPanel1.add(methodSignature);

    add(jPanel1);

  }
    
    public String getNameValue() {
        return nameField.getText();
    }

	public void setSignature(String sig) {
		methodSignature.setText(sig);
	}
    // Variables declaration
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JLabel label;
  private javax.swing.JTextArea methodSignature;
  private javax.swing.JTextField nameField;
  // End of variables declaration

}
