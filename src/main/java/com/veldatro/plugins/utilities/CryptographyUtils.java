/*
 * Provides AES-CBC string encryption and decryption, with the ciphertext carried as Base64 text.
 * The key and IV are the UTF-8 bytes of the given strings, so their byte lengths must fit AES: 16,
 * 24 or 32 bytes for the key and 16 for the IV. The wrapper methods fix the padding mode and
 * delegate to the general methods. The general methods log any failure and return null instead of
 * throwing.
 */
package com.veldatro.plugins.utilities;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptographyUtils {

    public static final String ENCODING_FORMAT = "UTF-8";
    public static final String TAG = "Crypto Utils";
    private static final String TRANSFORMATION_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String TRANSFORMATION_ZERO_PADDING = "AES/CBC/ZeroBytePadding";
    private static final String ALGO_AES = "AES";

    /**
     * Decodes the Base64 text, initialises the cipher in DECRYPT_MODE and runs doFinal. Malformed
     * Base64, a bad key or IV length, or mismatched padding all end in the catch block and give
     * null.
     */
    public static String decryptData(String msgText, String encryptionKey, String encryptionIV,
                                     String encryptionAlgorithm, String encryptionTransformation) {
        try {
            byte[] bytes = Base64.decode(msgText, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(encryptionTransformation);
            SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes(ENCODING_FORMAT), encryptionAlgorithm);
            IvParameterSpec ivSpec = new IvParameterSpec(encryptionIV.getBytes(ENCODING_FORMAT));
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            String rgData = new String(cipher.doFinal(bytes));
            RGPluginsLog.d("Decrypted Data, length: " + rgData.length());
            return rgData;
        } catch (Exception e) {
            RGPluginsLog.e(e.getMessage());
            return null;
        }
    }

    /**
     * Zero-byte padding is a provider-specific transformation name. If the provider lacks it,
     * Cipher.getInstance fails and the result is null.
     */
    public static String decryptDataZeroBytePadding(String msgText, String encryptionKey, String encryptionIV) {
        return decryptData(msgText, encryptionKey, encryptionIV, ALGO_AES, TRANSFORMATION_ZERO_PADDING);
    }

    public static String decryptDataPKCS5Padding(String msgText, String encryptionKey, String encryptionIV) {
        return decryptData(msgText, encryptionKey, encryptionIV, ALGO_AES, TRANSFORMATION_PKCS5_PADDING);
    }

    /**
     * For example, "hello" (5 bytes) with PKCS5 padding fills one 16-byte block. That block
     * encodes to 24 Base64 characters plus the trailing newline that Base64.DEFAULT appends.
     */
    public static String encryptData(String msgText, String encryptionKey, String encryptionIV, String encryptionTransformation
            , String encryptionAlgorithm) {
        try {
            Cipher cipher = Cipher.getInstance(encryptionTransformation);
            SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes(ENCODING_FORMAT), ALGO_AES);
            IvParameterSpec ivSpec = new IvParameterSpec(encryptionIV.getBytes(ENCODING_FORMAT));
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            String rgData = Base64.encodeToString((cipher.doFinal(msgText.getBytes(ENCODING_FORMAT))), Base64.DEFAULT);
            RGPluginsLog.d("Encrypted Data: " + rgData);
            return rgData;
        } catch (Exception e) {
            RGPluginsLog.e(e.getMessage());
            return null;
        }
    }

    /**
     * Uses AES/CBC/PKCS5Padding, so its output decrypts with decryptDataPKCS5Padding given the
     * same key and IV strings.
     */
    public static String encryptData(String msgText, String encryptionKey, String encryptionIV) {
        return encryptData(msgText, encryptionKey, encryptionIV, TRANSFORMATION_PKCS5_PADDING, ALGO_AES);
    }
}
