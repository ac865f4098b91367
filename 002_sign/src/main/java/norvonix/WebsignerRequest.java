/*
 * Carries the inputs of one signing request from SignPKCS7 to the signer dialog. The data is fixed
 * at construction, and each filter with a setter stays null until that setter is called.
 */
package norvonix;

/**
 * What the signer dialog is asked to do: the data to sign and the filters that pick the
 * certificates offered for it.
 */
public class WebsignerRequest {

    private final String tbs;

    private String panNo;

    private String signType;

    /**
     * TableEntriesBean checks this by prefix. A value starting with "sign" keeps keys that can
     * sign, and one starting with "encrypt" keeps keys that can encrypt. Null, blank or "ALL"
     * keeps any certificate.
     */
    private String certificateType;

    /**
     * Checked with contains, so "23" offers both class 2 and class 3 certificates.
     */
    private String certificateClass;

    /**
     * No setter is shown, so this stays null, which TableEntriesBean treats as no subject filter.
     */
    private String certificateDetails;

    private boolean enableExpiryCheck;

    /**
     * A regular expression that only has to be found somewhere in the issuer's name. For example,
     * "Class 3" matches any issuer that contains that text.
     */
    private String regexFilterIssuerName;

    /**
     * @param data the data that is shown and signed
     */
    public WebsignerRequest(String data) {
        tbs = data;
    }

    public String getTbs() {
        return tbs;
    }

    public String getPanNo() {
        return panNo;
    }

    public void setPanNo(String panNo) {
        this.panNo = panNo;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateClass() {
        return certificateClass;
    }

    public void setCertificateClass(String certificateClass) {
        this.certificateClass = certificateClass;
    }

    public String getCertificateDetails() {
        return certificateDetails;
    }

    public boolean isEnableExpiryCheck() {
        return enableExpiryCheck;
    }

    public void setEnableExpiryCheck(boolean enableExpiryCheck) {
        this.enableExpiryCheck = enableExpiryCheck;
    }

    public String getRegexFilterIssuerName() {
        return regexFilterIssuerName;
    }

    public void setRegexFilterIssuerName(String regexFilterIssuerName) {
        this.regexFilterIssuerName = regexFilterIssuerName;
    }
}
