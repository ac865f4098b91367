package norvonix.sign;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * What the Windows, Mac and Linux stores share: the opened key store and the aliases of the rows
 * last put in the certificate table.
 */
abstract class CertificateStore {

    protected KeyStore keyStore;

    private List<String> aliasesList = new ArrayList<>();

    /**
     * @return the certificates that pass the filters, or null when the store is not open
     */
    public TableEntriesBean getTableEntries(String certificateDetails, boolean expiryCheck, String regexFilterIssuerName,
            String certificateType, String certificateClass) {
        if (keyStore == null) {
            return null;
        }
        try {
            TableEntriesBean entries = new TableEntriesBean(keyStore, certificateDetails, expiryCheck, regexFilterIssuerName,
                    certificateType, certificateClass);
            aliasesList = entries.getAliases();
            return entries;
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * @return the aliases in the order of the table's rows
     */
    public List<String> getAliasesList() {
        return aliasesList;
    }

    public Certificate getCertificate(String alias) throws KeyStoreException {
        return keyStore.getCertificate(alias);
    }
}
