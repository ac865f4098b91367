/*
 * Helpers that drive the test dialogs by polling the AWT window list for a showing JDialog, then
 * walking its component tree depth-first to reach its labels, buttons, password field or table.
 * Clicks are queued on the event dispatch thread with invokeLater and return at once, so a click
 * that opens a modal dialog does not block the test thread. Field and table edits use
 * invokeAndWait, so they are done before the click that follows. password and sign first wait for
 * their own dialog, so the dialog may be opened by another thread.
 */
package norvonix.sign;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Drives the dialogs in the tests as a user would: finds a showing dialog by its title or text,
 * types, selects and clicks.
 */
public final class Gui {

    /**
     * Waits up to 30 seconds for a showing dialog whose title or one of whose labels holds text.
     */
    public static JDialog dialog(String text) throws InterruptedException {
        // 300 rounds with a 100 ms sleep make up the 30 second budget; each round rescans every
        // window.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && (((JDialog) window).getTitle().contains(text) || hasLabel(window, text))) {
                    // A match returns only after another 200 ms, so the whole wait can run
                    // slightly past 30 seconds.
                    Thread.sleep(200);
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with " + text);
    }

    public static void click(Container dialog, String button) {
        for (AbstractButton b : find(dialog, AbstractButton.class)) {
            if (button.equals(b.getText())) {
                // Only the first button, in depth-first order, whose text equals the name exactly
                // is clicked.
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    public static void password(String password) throws Exception {
        JDialog dialog = dialog("Token Password");
        // get(0) throws if the dialog holds no password field; the field is filled before OK is
        // clicked.
        SwingUtilities.invokeAndWait(() -> find(dialog, JPasswordField.class).get(0).setText(password));
        click(dialog, "OK");
    }

    /**
     * Selects the table row whose first cell is text, then clicks Sign.
     */
    public static JDialog sign(String text) throws Exception {
        JDialog dialog = dialog("Digital Signature Signer");
        JTable table = find(dialog, JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Every matching row is selected in turn, so the last match stays selected; with
                // no match the selection is left as it was and Sign is still clicked.
                if (text.equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        click(dialog, "Sign");
        return dialog;
    }

    private static boolean hasLabel(Container container, String text) {
        for (JLabel label : find(container, JLabel.class)) {
            // A label's text can be null, so it is checked before contains.
            if (label.getText() != null && label.getText().contains(text)) {
                return true;
            }
        }
        return false;
    }

    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A parent is added before its children; Swing components are Containers, so the recursion
        // reaches every nesting level.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
