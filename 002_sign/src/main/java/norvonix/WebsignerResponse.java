/*
 * Collects the result the signer dialog writes back for one request. SignPKCS7 creates it with
 * itself as owner and reads each field through the getters once the dialog has closed. Every field
 * except the owner stays null until the dialog sets it, so readers must allow for null values.
 */
package norvonix;

/**
 * What the signer dialog hands back: the final action ("start", "failed" or "canceled"), the
 * signature and the details of the certificate that made it.
 */
public class WebsignerResponse {

    /**
     * Final and set once at construction. SignPKCS7 passes itself here, and only whether it is
     * null matters.
     */
    private final Object applet;

    /**
     * Tells the reader whether the signature and certificate fields were filled. A status other
     * than "start" means a failure or a cancel.
     */
    private String finalaction;

    private String signature;

    private String commonName;

    private String serialNumber;

    private String issuerCommonName;

    /**
     * The dates are kept as text that is already formatted, not as Date objects, so readers pass
     * them on as they are.
     */
    private String issuedDate;

    private String expiryDate;

    private String certificateClass;

    private String signedDate;

    /**
     * @param applet the owner that waits for the answer; without one a cancel is not reported
     */
    public WebsignerResponse(Object applet) {
        this.applet = applet;
    }

    public Object getApplet() {
        return applet;
    }

    public String getFinalaction() {
        return finalaction;
    }

    public void setFinalaction(String finalaction) {
        this.finalaction = finalaction;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIssuerCommonName() {
        return issuerCommonName;
    }

    public void setIssuerCommonName(String issuerCommonName) {
        this.issuerCommonName = issuerCommonName;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCertificateClass() {
        return certificateClass;
    }

    public void setCertificateClass(String certificateClass) {
        this.certificateClass = certificateClass;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }
}
