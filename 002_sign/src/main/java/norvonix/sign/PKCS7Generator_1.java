package norvonix.sign;

/**
 * Signs like {@link PKCS7Generator}, with the data carried inside the signature (sign type "1").
 */
public class PKCS7Generator_1 extends PKCS7Generator {

    public PKCS7Generator_1(String alias, String data, KeystoreEntry keystoreEntry) {
        super(alias, data, keystoreEntry);
    }

    public String generator() throws Exception {
        return sign(true);
    }
}
