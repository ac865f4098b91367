package norvonix;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Small progress window shown while a key store loads.
 */
public class PKCS7Loader extends JFrame {

    private final JLabel message = new JLabel("Please wait....");

    public PKCS7Loader() {
        setUndecorated(true);
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        add(message, BorderLayout.NORTH);
        add(progress, BorderLayout.SOUTH);
        setSize(300, 50);
        setLocationRelativeTo(null);
    }

    /**
     * Shows a new message in the window.
     */
    public void change(String text) {
        message.setText(text);
    }
}
