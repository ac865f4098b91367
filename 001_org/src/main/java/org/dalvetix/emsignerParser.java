/*
 * Parses raw request text as Java properties and forwards sign actions to a HandleRequest;
 * separately, it decrypts Base64 input with AES. ParseRequest loads the text into Properties, and
 * only an action of sign, in any case, reaches pdfSign. The handler is created once per parser and
 * shared by all of that parser's calls. decryptData decodes the input, key and IV from Base64,
 * then runs AES in CBC mode with PKCS5 padding. main decrypts one sample string and prints the
 * result.
 */
package org.dalvetix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.util.Base64;

public class emsignerParser {

    HandleRequest handleRequest = new HandleRequest();

    public String ParseRequest(String request){

        String response = "";

        // A null or empty request gets an error reply, while an unknown action or a load failure
        // leaves the reply as an empty string.
        if(request != null && !request.isEmpty()) {
            try {
                System.out.println("inside parse method");
                Properties property = new Properties();
                InputStream is = new ByteArrayInputStream(request.getBytes());
                // Each line of the request becomes one property; for example, action=sign on one
                // line and signtype=... on another give two keys.
                property.load(is);

                String action = property.getProperty("action");

                if ("sign".equalsIgnoreCase(action)) {
                    response = pdfSign(property);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }else {
            response = "error - request is null";
        }
        return response;
    }

    public byte[] decryptData (String encryptedData){

        try{

            byte[] encBytes = Base64.decode(encryptedData);
            byte[] key = Base64.decode("BASE64_AES_KEY_PLACEHOLDER");
            byte[] iv = Base64.decode("lvfWIMr3Lc9gSMHcuMIuxw==");

            SecretKeySpec secret = new SecretKeySpec(key, "AES");
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret, ivSpec);
            // Any failure here, such as malformed Base64, a key of the wrong length or bad
            // padding, is printed and turns into a null return.
            return cipher.doFinal(encBytes);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    private String pdfSign(Properties property) {

        return handleRequest.pdfSign(property);
    }

    public static void main(String[] args) {
        String encryptedData = "sL/2XEYIZV2XnDciA07icQqcbfbW0sIIwkuoQj0HisLgDOrImrdgaWmcFv6XhbGq0/AjlBnRGBjG7LPukNo8fA5G70ShIX7l04drCcMDHCd7mdDNFFDL++m+xmViHnBLnFurGMtCyDgf2nXiv4akv0RDF4U19KYlz+pTbcdg9UkzEIPGMUYnQU1ZbpqnHT7y88WGHZcUHchj+bKg8Zcx8Z4TNltXdPqjelxBgvAnK7OQrxD5r0SHKE3pd+BQwVtAl3zT0R8mh/RBQfIOMK8nDLF7H4v0mEmpFrpQNDBahsKXX7oeclvQGOY6t/APj/Py1a6dDMU/gh80ac5gcTkyJUX/H5MhcpFReYmL6hadA8QTHej5/Fckm5vQPtMd7vL6qDntHDIw3EH4lbLYicpUADWmffXBfwv29vpoahvNV8/j6X/CINnfjiVKXB8wOJIKQGJBu+xXAwjY4dNnN5YlTduAm+Ovm+/QZorTu/TZFYATunNRmTwxXb0Yuv5WIjRnmiPBrKpeI13LtERaMfiLwzqNbPxz2aCCvcrRC+srzgPabJHK6Fkfvt+5TF4QGmr4QLCtQ8rUSk782uC2rfioghRQgxrIxu3EGFzrJ17xfWP9KE1OtD5SlYzSu+ZMdRz4H9FnhteNPUopB1o6vUX4iYchGmUoehiD13FY57nBzNtUKVcBF5FHuyowc8x3uODe";
        emsignerParser parser = new emsignerParser();
        byte data[] = parser.decryptData(encryptedData);
        // If decryption failed, data is null and this line throws.
        System.out.println(new String(data));
    }



}
