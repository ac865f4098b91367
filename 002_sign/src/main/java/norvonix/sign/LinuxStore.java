package norvonix.sign;

import java.awt.Component;
import java.io.IOException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

/**
 * A PKCS#11 token, through the JDK's SunPKCS11 provider. The token's module is the system
 * property pkcs11.library.
 */
public class LinuxStore extends CertificateStore {

    static final String LIBRARY = System.getProperty("pkcs11.library", "/usr/lib/x86_64-linux-gnu/opensc-pkcs11.so");

    private char[] password;

    /**
     * Logs in to the token again, so that every request checks the password.
     *
     * @return "loaded", a status containing "load failed" when the token refuses the password, or
     *         null when the token cannot be opened
     */
    public String init(char[] password) {
        Provider provider;
        try {
            provider = Security.getProvider("SunPKCS11").configure("--name=Websigner\nlibrary=" + LIBRARY);
            ((AuthProvider) provider).logout();
            keyStore = KeyStore.getInstance("PKCS11", provider);
        } catch (Exception ex) {
            ex.printStackTrace();
            keyStore = null;
            return null;
        }
        try {
            keyStore.load(null, password);
            this.password = password;
            return "loaded";
        } catch (IOException | GeneralSecurityException ex) {
            keyStore = null;
            for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
                if (cause instanceof LoginException) {
                    return "load failed: " + ex.getMessage();
                }
            }
            ex.printStackTrace();
            return null;
        }
    }

    public KeystoreEntry getKeyStoreEntry(char[] password, String alias, Component parentComponent) {
        try {
            return new KeystoreEntry(keyStore, alias, password != null ? password : this.password);
        } catch (GeneralSecurityException ex) {
            JOptionPane.showMessageDialog(parentComponent, ex.getMessage());
            return null;
        }
    }
}
