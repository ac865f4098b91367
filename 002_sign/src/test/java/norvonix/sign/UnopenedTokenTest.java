package norvonix.sign;

import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;
import javax.swing.JTable;

import norvonix.SignPKCS7;

import org.junit.Test;

/**
 * A token whose module cannot be loaded: the dialog shows the failure row instead of failing, and
 * closing it cancels. Runs in its own JVM, so the module is set before LinuxStore reads it.
 */
public class UnopenedTokenTest {

    @Test
    public void unopenedTokenShowsTheFailureRowAndCancels() throws Exception {
        System.setProperty("pkcs11.library", "/nonexistent/pkcs11.so");
        SignPKCS7 pkcs7 = new SignPKCS7();
        Thread signing = new Thread(() -> pkcs7.open("hello", null, "1", false, null, null, null));
        signing.start();
        Gui.password(TestToken.PIN);
        JDialog signer = Gui.dialog("Digital Signature Signer");
        assertEquals("Windows Store init failed", Gui.find(signer, JTable.class).get(0).getValueAt(0, 0));
        Gui.click(signer, "Cancel");
        Gui.click(Gui.dialog("Do you want to exit"), "Yes");
        signing.join(30000);
        assertEquals("canceled", pkcs7.getFinalStatus());
    }
}
