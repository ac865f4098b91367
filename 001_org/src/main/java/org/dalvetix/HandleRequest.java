/*
 * Turns a set of request properties into one signing call and a text reply. pdfSign reads seven
 * named properties and passes them to open on a new SignPKCS7 instance. It then reads that
 * instance's final status to choose between a cancel message, a failure message, or a
 * newline-separated list of key=value lines built from the signer's getters. Any exception also
 * yields the failure message.
 */
package org.dalvetix;

import norvonix.SignPKCS7;

import java.io.IOException;
import java.util.Properties;

public class HandleRequest {

    /**
     * The reply lives in a field, so it persists between calls on the same instance; every path
     * through pdfSign assigns it before returning.
     */
    String response = "";

    public String pdfSign(Properties details){

        System.out.println("inside pdfsign");

        String tbs = details.getProperty("tobesigned");
        String panNo = details.getProperty("panNo");
        String certtype = details.getProperty("certtype");
        String certclass = details.getProperty("certclass");
        // Boolean.parseBoolean gives false for a missing or unrecognised value, so expiry checking
        // is on only when the property reads true, in any case.
        boolean ExpiryCheck = Boolean.parseBoolean(details.getProperty("expirycheck"));
        String IssuerName = details.getProperty("certdetails");
        String signType = details.getProperty("signtype");

        try{
            SignPKCS7 pkcs7 = new SignPKCS7();
            pkcs7.open(tbs, panNo, signType, ExpiryCheck, IssuerName, certclass, certtype);

            String finalstatus = pkcs7.getFinalStatus();

            // Status matching ignores case, and any status other than canceled or failed is
            // treated as success; a null status throws and is caught below as a failure.
            if(finalstatus.equalsIgnoreCase("canceled"))
                response = "signing canceled";
            else if(finalstatus.equalsIgnoreCase("failed"))
                response = "signing failed";
            else {

                System.out.println("getting signature value");
                response = "signature= " + pkcs7.getGeneratedSignature() +
                        "\nSerialNo= " + pkcs7.getSerialNumber() +
                        "\nCommonName= " + pkcs7.getCommonNameOfSigner() +
                        "\nIssuerName= " + pkcs7.getIssuerCommonName() +
                        "\nIssuedDate= " + pkcs7.getIssuedDate()+
                        "\nExpiryDate= " + pkcs7.getExpiryDate()+
                        "\nCertClass= " + pkcs7.getCertificateClass() +
                        "\nSigningTime= " + pkcs7.getSignedDate();


            }
        }
        catch (Exception e){
            e.printStackTrace();
            response = "signing failed";
        }

        return response;
    }

    public static void main(String[] args) throws IOException {
    }


}
