/*
 * Checks the AES helpers in CryptographyUtils against fixed ciphertexts made with a 16-character
 * key and IV. It covers the encryption output, decryption with PKCS#5 padding and with zero-byte
 * padding, and the null result for a wrong key or malformed input. It also confirms that
 * decrypting with the debug flag on keeps the plaintext out of the log.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CryptographyUtilsTest {

    /**
     * Both strings are 16 characters long, the 16 bytes AES-128 needs; "short" below is rejected
     * because of its length.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";
    // AES-128-CBC with PKCS#5 padding of "Balance data 42" under KEY and IV, as openssl writes it.
    private static final String CIPHER_PKCS5 = "SwL/CMJ4X9mLr2exoHbVng==";

    @Test
    public void encryptsAndDecryptsTheAgreedFormat() {
        // encryptData's Base64 output ends with a newline, so the expected value is the constant
        // plus "\n", while decryption accepts the constant without it.
        assertEquals(CIPHER_PKCS5 + "\n", CryptographyUtils.encryptData("Balance data 42", KEY, IV));
        boolean debug = RGPluginsLog.isDebug;
        // Debug logging is switched on so that the log check below would catch any plaintext
        // written out; the earlier flag is restored in the finally block.
        Util.setDebugFlag(true);
        try {
            assertEquals("Balance data 42", CryptographyUtils.decryptDataPKCS5Padding(CIPHER_PKCS5, KEY, IV));
        } finally {
            Util.setDebugFlag(debug);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the plaintext stays out of the log", item.msg.contains("Balance data"));
        }
    }

    @Test
    public void zeroBytePaddingDropsTheTrailingZeros() {
        // The same text padded with one zero byte instead.
        assertEquals("Balance data 42",
                CryptographyUtils.decryptDataZeroBytePadding("WSaFgrnEPmW1sIIuBP2Rtw==", KEY, IV));
    }

    @Test
    public void wrongKeyOrBadInputGivesNull() {
        // Using the IV as the key gives a key of valid length but the wrong value, and decryption
        // yields null rather than garbage.
        assertNull("wrong key", CryptographyUtils.decryptDataPKCS5Padding(CIPHER_PKCS5, IV, IV));
        assertNull("key of an invalid length", CryptographyUtils.decryptDataPKCS5Padding(CIPHER_PKCS5, "short", IV));
        // "AAAA" decodes to 3 bytes, not a multiple of the 16-byte block, which gives null.
        assertNull("not a whole block", CryptographyUtils.decryptDataPKCS5Padding("AAAA", KEY, IV));
        assertNull("key of an invalid length", CryptographyUtils.encryptData("x", "short", IV));
    }
}
