/*
 * Bridges one service request to the Websigner dialog. open copies its arguments into a
 * WebsignerRequest and blocks while the dialog runs. The getters then read the WebsignerResponse
 * that the dialog filled in.
 */
package norvonix;

import norvonix.sign.Websigner;

/**
 * Runs the signer dialog for one request of the service and keeps its answer.
 */
public class SignPKCS7 {

    /**
     * Null until open runs, so every getter throws NullPointerException before the first open.
     * Each later open replaces it.
     */
    private WebsignerResponse response;

    /**
     * Shows the modal signer dialog and returns when it is closed.
     */
    public void open(String tbs, String panNo, String signType, boolean expiryCheck, String issuerName,
            String certclass, String certtype) {
        WebsignerRequest request = new WebsignerRequest(tbs);
        request.setPanNo(panNo);
        request.setSignType(signType);
        request.setEnableExpiryCheck(expiryCheck);
        request.setRegexFilterIssuerName(issuerName);
        request.setCertificateClass(certclass);
        request.setCertificateType(certtype);
        // Passes this object as the owner, since a response without an owner does not report a
        // cancel.
        response = new WebsignerResponse(this);
        PKCS7Loader loader = new PKCS7Loader();
        // The Websigner constructor returns only after the modal dialog closes. It and the loader
        // window are then disposed, so no window stays open between requests.
        new Websigner(request, response, loader).dispose();
        loader.dispose();
    }

    /**
     * Holds "start", "failed" or "canceled" as the dialog set it, or null if it set none.
     */
    public String getFinalStatus() {
        return response.getFinalaction();
    }

    public String getGeneratedSignature() {
        return response.getSignature();
    }

    public String getSerialNumber() {
        return response.getSerialNumber();
    }

    public String getCommonNameOfSigner() {
        return response.getCommonName();
    }

    public String getIssuerCommonName() {
        return response.getIssuerCommonName();
    }

    public String getIssuedDate() {
        return response.getIssuedDate();
    }

    public String getExpiryDate() {
        return response.getExpiryDate();
    }

    public String getCertificateClass() {
        return response.getCertificateClass();
    }

    public String getSignedDate() {
        return response.getSignedDate();
    }
}
