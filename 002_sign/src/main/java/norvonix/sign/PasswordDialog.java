/*
 * Asks for the token password in an application-modal dialog. A caller's setVisible(true) blocks
 * until OK, Enter in the field, Cancel or the window's close button hides it. After that,
 * getSelectedOption and getPassword give the outcome.
 */
package norvonix.sign;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Modal prompt for the token password. Closing it counts as CANCEL.
 */
public class PasswordDialog extends JDialog {

    private final JPasswordField passwordField = new JPasswordField(20);

    /**
     * Starts as CANCEL, so closing the dialog from its title bar, which by default only hides a
     * JDialog, still reads as a cancel.
     */
    private String selectedOption = "CANCEL";

    public PasswordDialog(Component owner, String message) {
        // Uses owner itself when it is a window, otherwise the window that contains it.
        // APPLICATION_MODAL blocks input to every other window of the application while the dialog
        // shows.
        super(owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner), "Token Password",
                ModalityType.APPLICATION_MODAL);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> close("OK"));
        // Pressing Enter in the field acts as OK.
        passwordField.addActionListener(e -> close("OK"));
        cancel.addActionListener(e -> close("CANCEL"));
        JPanel fields = new JPanel(new BorderLayout(5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        fields.add(new JLabel(message), BorderLayout.NORTH);
        fields.add(passwordField, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(fields, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    private void close(String option) {
        // The option is stored before hiding, because hiding is what lets the caller's blocked
        // setVisible(true) return.
        selectedOption = option;
        setVisible(false);
    }

    /**
     * @return "OK" or "CANCEL"
     */
    public String getSelectedOption() {
        return selectedOption;
    }

    public char[] getPassword() {
        // Returns a new char array on each call. An empty field gives a zero-length array, not
        // null.
        return passwordField.getPassword();
    }
}
