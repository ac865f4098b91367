package norvonix.sign;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The Windows user's certificate store, through the SunMSCAPI provider.
 */
public class WindowsStore extends CertificateStore {

    /**
     * @return "loaded", or null when the store cannot be opened
     */
    public String init(InputStream stream, char[] password) {
        try {
            keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
            keyStore.load(stream, password);
            return "loaded";
        } catch (Exception ex) {
            ex.printStackTrace();
            keyStore = null;
            return null;
        }
    }

    public KeystoreEntry getKeyStoreEntry(String alias, char[] password) {
        try {
            return new KeystoreEntry(keyStore, alias, password);
        } catch (GeneralSecurityException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
