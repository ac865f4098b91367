package norvonix.sign;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The macOS keychain, through the Apple provider's KeychainStore.
 */
public class MACStore extends CertificateStore {

    private char[] password;

    /**
     * @return "loaded", a status containing "load failed" when the keychain refuses the password,
     *         or null when there is no keychain
     */
    public String init(char[] password) {
        try {
            keyStore = KeyStore.getInstance("KeychainStore");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        try {
            keyStore.load(null, password);
            this.password = password;
            return "loaded";
        } catch (Exception ex) {
            keyStore = null;
            return "load failed: " + ex.getMessage();
        }
    }

    public KeystoreEntry getKeyStoreEntry(String alias) {
        try {
            return new KeystoreEntry(keyStore, alias, password);
        } catch (GeneralSecurityException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
