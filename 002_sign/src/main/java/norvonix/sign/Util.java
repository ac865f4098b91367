package norvonix.sign;

import javax.swing.table.DefaultTableModel;

/**
 * Helpers of the signer dialog.
 */
public class Util {

    /**
     * A read-only table model of one row that shows a message in place of the certificates.
     */
    public static DefaultTableModel getMessageDefaultTableModel(String title, String message) {
        return new DefaultTableModel(new Object[][] {{title, message}}, new Object[] {"Status", "Message"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
    }
}
