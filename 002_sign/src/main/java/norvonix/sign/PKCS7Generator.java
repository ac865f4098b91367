/*
 * Builds the CMS signature with BouncyCastle. The signature algorithm follows the key's algorithm.
 * The key is used through its own key store's provider, so keys held by PKCS#11 or Windows stores
 * are used through those providers. The data is encoded as UTF-8 before signing.
 */
package norvonix.sign;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs data into a Base64 PKCS#7 (CMS) signature that carries the signer's certificate chain and
 * a signed SigningTime attribute. The key is used through the provider of its key store.
 */
public class PKCS7Generator {

    protected final String alias;

    protected final String data;

    protected final KeystoreEntry keystoreEntry;

    public PKCS7Generator(String alias, String data, KeystoreEntry keystoreEntry) {
        this.alias = alias;
        this.data = data;
        this.keystoreEntry = keystoreEntry;
    }

    /**
     * @return the detached signature of the data (sign type "3")
     */
    public String calculateSignature() throws Exception {
        // Detached form: the data itself is not placed in the signature.
        return sign(false);
    }

    protected String sign(boolean encapsulate) throws Exception {
        String keyAlgorithm = keystoreEntry.getPrivateKey().getAlgorithm();
        // Maps the key algorithm to a JCA name. RSA becomes SHA256withRSA, EC becomes
        // SHA256withECDSA, and DSA becomes SHA256withDSA.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256with" + (keyAlgorithm.equals("EC") ? "ECDSA" : keyAlgorithm))
                .setProvider(keystoreEntry.getProvider()).build(keystoreEntry.getPrivateKey());
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // The digests come from the default provider. The builder's default signed attributes add
        // the SigningTime alongside the content type and the message digest.
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(signer, keystoreEntry.getCertificate()));
        // Adds every certificate of the chain, so a verifier can find the signer's certificate
        // inside the signature.
        generator.addCertificates(new JcaCertStore(Arrays.asList(keystoreEntry.getCertificateChain())));
        // With encapsulate false, the data is left out and must be supplied again to verify. With
        // true, the data is carried inside the signature.
        return Base64.encodeBase64String(generator.generate(
                new CMSProcessableByteArray(data.getBytes(StandardCharsets.UTF_8)), encapsulate).getEncoded());
    }
}
