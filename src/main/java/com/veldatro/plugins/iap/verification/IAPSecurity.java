/*
 * Checks that a string was signed with RSA over SHA-1 by the holder of a given public key, which
 * arrives Base64-encoded in X.509 form. verifySignature screens out missing input,
 * generatePublicKey decodes the key, and verify decodes the signature and runs the check. Every
 * failure is logged and ends as false rather than as an exception.
 */
package com.veldatro.plugins.iap.verification;

import android.util.Base64;

import com.veldatro.plugins.iap.IAPUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class IAPSecurity {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Verifies that the data was signed with the given signature
     *
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature  the signature for the data, signed with the private key
     */
    public static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        // Any null or empty argument gives false before any decoding is tried.
        if (base64PublicKey != null && !base64PublicKey.isEmpty() &&
                signedData != null && !signedData.isEmpty() &&
                signature != null && !signature.isEmpty()
        ) {
            PublicKey key = generatePublicKey(base64PublicKey);
            return verify(key, signedData, signature);
        } else {
            IAPUtil.printLog("IAPSecurity.verifySignature()->> Missing Data");
            return false;
        }
    }

    /**
     * Generates a PublicKey instance from {@link String} containing
     * the Base64-encoded public key.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) {
        // Any failure to decode or parse yields null; verify then fails at initVerify, and its
        // general catch turns that into false.
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            IAPUtil.printLog("IAPSecurity.generatePublicKey()->>Error: " + e.getMessage());
            return null;
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is reported
            // as a failed check.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            IAPUtil.printLog("IAPSecurity.verify()->>Error: " + e.getMessage());
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so these bytes must match the bytes that
            // were originally signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                IAPUtil.printLog("IAPSecurity.verify()->>Verification Failed");
                return false;
            }
            return true;
        } catch (Exception e) {
            IAPUtil.printLog("IAPSecurity.verify()->>Error: " + e.getMessage());
        }

        return false;
    }
}
