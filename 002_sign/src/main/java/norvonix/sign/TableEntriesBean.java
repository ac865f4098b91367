package norvonix.sign;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * The signing certificates of a key store that pass the request's filters: their aliases and the
 * table rows that show them, row i being alias i.
 */
public class TableEntriesBean {

    private final List<String> aliases = new ArrayList<>();

    private final DefaultTableModel tableModel = new DefaultTableModel(
            new Object[] {"Issued To", "Issued By", "Expiry Date"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    /**
     * @param certificateDetails    text that the subject must contain, or empty for any
     * @param expiryCheck           drops expired certificates when true
     * @param regexFilterIssuerName regular expression that the issuer must contain, or empty for any
     * @param certificateType       "sign" or "encrypt" for the key usage the certificate must allow, or empty for any
     * @param certificateClass      the classes ("1", "2", "3") that are offered, or empty for any
     */
    public TableEntriesBean(KeyStore keyStore, String certificateDetails, boolean expiryCheck, String regexFilterIssuerName,
            String certificateType, String certificateClass) throws KeyStoreException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        for (String alias : java.util.Collections.list(keyStore.aliases())) {
            Certificate certificate = keyStore.getCertificate(alias);
            if (!keyStore.isKeyEntry(alias) || !(certificate instanceof X509Certificate)) {
                continue;
            }
            X509Certificate cert = (X509Certificate) certificate;
            String subject = cert.getSubjectX500Principal().toString();
            String issuer = cert.getIssuerX500Principal().toString();
            if ((isSet(certificateDetails) && !subject.toLowerCase().contains(certificateDetails.toLowerCase()))
                    || (expiryCheck && new Date().after(cert.getNotAfter()))
                    || (isSet(regexFilterIssuerName) && !Pattern.compile(regexFilterIssuerName).matcher(issuer).find())
                    || !hasType(cert, certificateType)
                    || (isSet(certificateClass) && !certificateClass.contains(classOf(cert)))) {
                continue;
            }
            aliases.add(alias);
            tableModel.addRow(new Object[] {commonName(subject), commonName(issuer), sdf.format(cert.getNotAfter())});
        }
    }

    public List<String> getAliases() {
        return aliases;
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    private static boolean isSet(String filter) {
        return filter != null && !filter.trim().isEmpty() && !filter.equalsIgnoreCase("ALL");
    }

    private static String commonName(String name) {
        RDN[] cn = new X500Name(name).getRDNs(BCStyle.CN);
        return cn.length > 0 ? IETFUtils.valueToString(cn[0].getFirst().getValue()) : name;
    }

    private static boolean hasType(X509Certificate cert, String certificateType) {
        boolean[] usage = cert.getKeyUsage();
        if (!isSet(certificateType) || usage == null) {
            return true;
        }
        if (certificateType.toLowerCase().startsWith("sign")) {
            return usage[0] || usage[1];
        }
        return !certificateType.toLowerCase().startsWith("encrypt") || usage[2] || usage[3];
    }

    /**
     * The class is the last digit of the first certificate policy, else the one the issuer's name
     * gives, else "3".
     */
    private static String classOf(X509Certificate cert) {
        try {
            byte[] policies = cert.getExtensionValue(Extension.certificatePolicies.getId());
            if (policies != null) {
                String id = CertificatePolicies.getInstance(JcaX509ExtensionUtils.parseExtensionValue(policies))
                        .getPolicyInformation()[0].getPolicyIdentifier().getId();
                return id.substring(id.length() - 1);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        String issuer = commonName(cert.getIssuerX500Principal().toString());
        return issuer.matches(".*Class (1|I)\\b.*") ? "1" : issuer.matches(".*Class (2|II)\\b.*") ? "2" : "3";
    }
}
