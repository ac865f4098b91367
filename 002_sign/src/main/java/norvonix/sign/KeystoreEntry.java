package norvonix.sign;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * The private key of one alias with its certificate chain and the provider that can use the key.
 */
public class KeystoreEntry {

    private final PrivateKey privateKey;

    private final Certificate[] certificateChain;

    private final X509Certificate certificate;

    private final Provider provider;

    public KeystoreEntry(KeyStore keyStore, String alias, char[] password) throws GeneralSecurityException {
        privateKey = (PrivateKey) keyStore.getKey(alias, password);
        certificateChain = keyStore.getCertificateChain(alias);
        certificate = (X509Certificate) keyStore.getCertificate(alias);
        provider = keyStore.getProvider();
    }

    /**
     * @return true when the entry holds a key and its certificate, so it can sign
     */
    public boolean isReady() {
        return privateKey != null && certificate != null;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Provider getProvider() {
        return provider;
    }
}
