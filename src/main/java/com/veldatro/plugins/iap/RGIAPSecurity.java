package com.veldatro.plugins.iap;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase signatures with an RSA public key. Unlike IAPSecurity, this class does no null
 * or empty checks up front, and it rethrows a missing algorithm instead of returning false.
 */
public class RGIAPSecurity {
    /**
     * Key factory algorithm.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    /**
     * Signature algorithm.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Verifies that the data was signed with the given signature. The data is
     * in JSON format and contains the purchase details (inapp product id,
     * purchase state, developer payload, etc.).
     *
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature  the signature for the data, signed with the private key
     * @return true if the data and signature match
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {

        // A bad key spec yields null here. A malformed Base64 key throws IllegalArgumentException
        // out of this call, because generatePublicKey does not catch it.
        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The key must decode to DER-encoded X.509 SubjectPublicKeyInfo bytes, as
            // X509EncodedKeySpec expects.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is a platform fault, so it is thrown unchecked rather than
            // reported as a failed check.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            IAPUtil.printLog("Invalid key specification: " + e);
            return null;
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Invalid Base64 in the signature counts as a failed check, not an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            IAPUtil.printLog("Base64 decoding failed.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The bytes must match exactly what was signed, so re-serialising or reformatting the
            // JSON makes a genuine purchase fail. getBytes() uses the default charset, which is
            // UTF-8 on Android.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                IAPUtil.printLog("Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            IAPUtil.printLog("Invalid key specification.");
        } catch (SignatureException e) {
            IAPUtil.printLog("Signature exception.");
        }
        // Reached only after a key or signature exception has been logged.
        return false;
    }
}
