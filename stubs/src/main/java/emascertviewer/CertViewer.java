/*
 * Stand-in for the outside certificate viewer that cannot be had here: a small dialog that shows
 * the given certificate's subject, issuer, serial number and validity.
 */
package emascertviewer;

import java.awt.Frame;
import java.security.cert.X509Certificate;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CertViewer extends JDialog {

    public CertViewer(Frame owner, X509Certificate certificate) {
        super(owner, "Certificate", true);
        JTextArea details = new JTextArea(
                "Subject: " + certificate.getSubjectX500Principal()
                + "\nIssuer: " + certificate.getIssuerX500Principal()
                + "\nSerial number: " + certificate.getSerialNumber().toString(16)
                + "\nValid from: " + certificate.getNotBefore()
                + "\nValid to: " + certificate.getNotAfter(), 6, 60);
        details.setEditable(false);
        add(new JScrollPane(details));
        pack();
        setLocationRelativeTo(null);
    }
}
