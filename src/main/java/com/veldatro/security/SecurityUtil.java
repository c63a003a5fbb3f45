/*
 * Checks whether the app's signing certificate matches a stored reference, which store installed
 * it, whether it runs on an emulator and whether it is debuggable, and verifies signed purchase
 * data. isBuildModified hashes the first signing certificate and compares it with a reference that
 * decrypt recovers from an asset using the embedded RSA key. It can also show a dialog that lets
 * the user continue or finish the activity. verifySignature decrypts a second asset with AES,
 * using a key and IV from CPPHelper, parses the result as an RSA public key and checks a
 * SHA1withRSA signature. In the certificate and signature paths, exceptions are caught and
 * reported as false or null. The no-argument overloads read Util.context, which must already be
 * set.
 */
package com.veldatro.security;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.veldatro.plugins.R;
import com.veldatro.plugins.cpputils.CPPHelper;
import com.veldatro.plugins.utilities.RGDialog;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {



    /**
     * Uses Util.context and never shows the dialog.
     */
    public static boolean isBuildModified() {
        return isBuildModified(Util.context, false);
    }

    /**
     * Returns true whenever isCertificateValid is false. That includes a missing asset or a failed
     * decryption, because that check turns every exception into false. The popup needs an Activity
     * context, since showDialogForPiracy casts it.
     */
    public static boolean isBuildModified(Context context, boolean showPopup) {
        boolean isModified = false;
        boolean isCertificateValid = true;
        isCertificateValid = isCertificateValid(context);
        if (!isCertificateValid) {
            isModified = true;
            RGPluginsLog.d("isBuildModified->>Yes");
            if (showPopup) {
                showDialogForPiracy(context);
            }
        } else {
            RGPluginsLog.d("isBuildModified->>No");
        }
        return isModified;
    }

    /**
     * Function to check if app is downloaded from play store or not
     */
    public static boolean isBuildInstalledFromPlayStore() {
        return isBuildInstalledFromPlayStore(Util.context);
    }

    /**
     * Function to check if app is downloaded from play store or not
     */
    public static boolean isBuildInstalledFromPlayStore(Context context) {
        return verifyInstaller(context);
    }

    /**
     * Function to check if the build is emulator build or real device build
     * This will not work 100% of time
     */
    public static boolean isEmulator() {

        RGPluginsLog.d("FINGERPRINT:" + Build.FINGERPRINT);
        RGPluginsLog.d("MODEL:" + Build.MODEL);
        RGPluginsLog.d("MANUFACTURER:" + Build.MANUFACTURER);
        RGPluginsLog.d("BRAND:" + Build.BRAND);
        RGPluginsLog.d("PRODUCT:" + Build.PRODUCT);
        RGPluginsLog.d("HARDWARE:" + Build.HARDWARE);

        // Any single match marks an emulator. The brand test needs both brand and device to start
        // with "generic". Example: hardware containing "goldfish" returns true even when the
        // fingerprint looks like a retail build.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish");
    }

    /**
     * Function to check if build is debuggable or not
     */
    public static boolean isDebuggable(Context context) {
        // A nonzero result of the bitwise AND means the FLAG_DEBUGGABLE bit is set in the
        // installed app's flags.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Function to get the package name from which app is installed. Not guaranteed to return correct. Can be modified to get valid response
     */
    public static String getInstallerName() {
        return getInstallerName(Util.context);
    }

    /**
     * Function to get the package name from which app is installed. Not guaranteed to return correct. Can be modified to get valid response
     */
    public static String getInstallerName(Context context) {
        // The package manager can return null when no installer was recorded, as with a sideloaded
        // app. Null is mapped to "Unknown", so callers always get a string.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installer == null) {
            installer = "Unknown";
        }
        return installer;
    }

    /**
     * Function to verify appstore from which app is installed. Not guaranteed to return correct. Can be modified to get valid response
     */
    private static boolean verifyInstaller(Context context) {
        boolean isValid = false;
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A null installer counts as not from the store. startsWith also accepts any package name
        // that begins with com.android.vending.
        if (installer != null) {
            if (installer.startsWith("com.android.vending")) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Function to check if signature of the build has been modified
     */
    private static boolean isCertificateValid(Context context) {
        try {
            // GET_SIGNATURES fills packageInfo.signatures. Only the first signer is checked, and
            // an empty array skips to the false return.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];

                byte[] signatureBytes = signature.toByteArray();

                // "SHA" selects SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());
                // Calling digest() logs the hash of the raw signature bytes and also resets md, so
                // the digest in the comparison covers only the certificate encoding.
                RGPluginsLog.d("Current Signature:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));

                // The signature bytes are the signing certificate's encoding, so they parse as an
                // X.509 certificate.
                CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                X509Certificate x0503Cert =
                        (X509Certificate) certFactory.generateCertificate(
                                new ByteArrayInputStream(
                                        signatureBytes)
                        );

                // Produces the SHA-1 of the certificate's encoded form as uppercase hex with no
                // separators: 40 characters for the 20-byte digest.
                String hexString = byte2HexFormatted(md.digest(x0503Cert.getEncoded()));
                String arrEncryptedSignature = Util.readFileFromAsset(context, "file_temp.txt");
                // The asset holds base64 RSA ciphertext. decrypt returns null on failure; that
                // null then throws at replaceAll, and the catch turns it into false.
                String arrCertArr = decrypt(arrEncryptedSignature);

                // Colons are stripped so a reference written as "AB:CD" matches "ABCD"; the
                // case-insensitive compare also accepts lowercase references.
                String originalHex = arrCertArr.replaceAll(":", "");
                RGPluginsLog.d("Current Hex:" + hexString);
                RGPluginsLog.d("Original Hex:" + originalHex);
                return originalHex.equalsIgnoreCase(hexString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two characters are kept,
     * and single digits are zero-padded. Example: -1 gives "ffffffff", trimmed to "FF"; 10 gives
     * "a", padded to "0A".
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
        }
        return str.toString().toUpperCase();
    }

    /**
     * "Continue" (positive) only cancels the dialog, "Exit Game" (negative) finishes the activity,
     * and any other button does nothing. The context must be an Activity, both for runOnUiThread
     * and for finish.
     */
    private static void showDialogForPiracy(final Context context) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = context.getString(R.string.build_piracy_popup_msg);
                RGDialog.getDialog(context, msg, "Continue", "Exit Game", "", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.cancel();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Activity a = (Activity) context;
                                a.finish();
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Decrypt the cipher text with public key.
     *
     * @param text The text coded in base64 encoding
     * @return the plain text.
     */
    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, getPublicKey(PUBLIC_KEY));
            byte[] plainTextBytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(plainTextBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Parses a base64 X.509 public-key encoding into an RSA key, returning null on any failure.
     */
    public static PublicKey getPublicKey(String base64PublicKey) {
        PublicKey publicKey = null;
        try {
            byte[] decode = Base64.decode(base64PublicKey.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decode);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * The asset holds base64 AES ciphertext. The result is the decrypted public-key text, or null
     * if decryption fails.
     */
    public static String getPublicKeyForProject(Context context) {
        String arrEncryptedPublicKey = Util.readFileFromAsset(context, "file_temp_1.txt");
        RGPluginsLog.importantLog("IAPVerificationClient->getPublicKeyForProject->>Original: " + arrEncryptedPublicKey);
        return decryptAES(arrEncryptedPublicKey);
    }

    /**
     * If native code returns null for either the key or the IV, nothing is tried and null is
     * returned. Only the first 32 decoded key bytes (AES-256) and the first 16 IV bytes are used.
     * Shorter input makes the spec constructors throw, and the catch returns null.
     */
    public static String decryptAES(String strToDecrypt) {
        String nativeKeyForProject = CPPHelper.getNativeKeyForProject();
        String ivForProject = CPPHelper.getIVForProject();
        if (nativeKeyForProject!=null && ivForProject!=null) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(Base64.decode(nativeKeyForProject.getBytes(), Base64.DEFAULT), 0, 32, "AES");
                IvParameterSpec iv = new IvParameterSpec(Base64.decode(ivForProject.getBytes(), Base64.DEFAULT), 0, 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                byte[] original = cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT));
                return new String(original);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True only when verifyProductSignature succeeds. A null or empty key text, an unparseable
     * key, or any exception gives false.
     */
    public static boolean verifySignature (Context context, String signature, String originalData){
        RGPluginsLog.importantLog("IAPVerificationClient->verifyPurchaseSignature->>Called");
        try {
            String publickey = getPublicKeyForProject(context);
            if (publickey == null || publickey.isEmpty()) {
                RGPluginsLog.importantLog("IAPVerificationClient->verifyPurchaseSignature->>public key not defined in project");
            } else {
                PublicKey key = generatePublicKey(publickey);
                if (key != null) {
                    return verifyProductSignature(key, originalData, signature);
                } else {
                    RGPluginsLog.importantLog("IAPVerificationClient->verifyPurchaseSignature->>public key is null");
                }
            }
        } catch (Exception e) {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyPurchaseSignature->>Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Function to verify product value by comparing calculated signature to the original signature
     *
     * @param publicKey public key
     * @param originalData original data
     * @param signature signature to be compared
     * @return boolean reflecting result of check
     */
    private static boolean verifyProductSignature(PublicKey publicKey, String originalData, String signature) {
        byte[] decodedSignature;
        try {
            // Malformed base64 throws IllegalArgumentException and returns false before any key
            // work.
            decodedSignature = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: " + e.getMessage());
            return false;
        }
        try {
            // The data is hashed with SHA-1 and checked against the RSA signature. getBytes uses
            // the default charset, so the data must encode to the same bytes that were signed.
            java.security.Signature signatureObj = java.security.Signature.getInstance("SHA1withRSA");
            signatureObj.initVerify(publicKey);
            // calculated signature
            signatureObj.update(originalData.getBytes());
            // A mismatch returns false from verify; it and each caught exception fall through to
            // the failure log below.
            boolean result = signatureObj.verify(decodedSignature);
            if (result) {
                RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Product Signature Verified by client");
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: " + e.getMessage());
        } catch (InvalidKeyException e) {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: " + e.getMessage());
        } catch (SignatureException e) {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: " + e.getMessage());
        } catch (Exception e) {
            RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Exception: " + e.getMessage());
        }
        RGPluginsLog.importantLog("IAPVerificationClient->verifyProductSignature->>Product is not Verified, Please check public key");
        return false;
    }

    /**
     * Parses the key the same way as getPublicKey, but decodes the String directly and logs
     * failures through importantLog.
     */
    private static PublicKey generatePublicKey(String publicKey) {
        PublicKey key = null;
        try {
            byte[] decodedPublicKey = Base64.decode(publicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedPublicKey));
        } catch (Exception e) {
            RGPluginsLog.importantLog("IAPVerificationClient->generatePublicKey->>Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return key;
    }

    /**
     * A base64-encoded RSA public key, read only by decrypt when recovering the certificate
     * reference.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCkq49aSyBFiILkjfo/Sa3TV4W5F8JcXvHuy56wXPIpjv+Vni7XjKS/oydQGikrtKNO1TEPALNOQ+MuZl3GkwaUypUn+kn3j2qJU9HaCId5d3/CaHwOAd3/CD0qpLuQExlpGmc1yj51fupAPaABNh4XbuWqg7qfhAgRiUAimeKfwIDAQAB";
}
