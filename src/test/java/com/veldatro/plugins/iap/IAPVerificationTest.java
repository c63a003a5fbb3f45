/*
 * Robolectric tests for IAPVerificationRetryDialog, IAPVerification.validatePurchase and three
 * signature checkers: RGIAPSecurity.verifyPurchase, IAPSecurity.verifySignature and
 * SecurityUtil.verifySignature. Two RSA key pairs are made once for the class; sign() gives a
 * Base64 SHA1withRSA signature over the UTF-8 bytes of the data, and publicKey() the Base64 of the
 * encoded public key. A check is expected to pass only with the matching key pair and unchanged
 * data. The dialog test presses each button and awaits the word it sends to the Unity target.
 */
package com.veldatro.plugins.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.R;
import com.veldatro.plugins.UnityMessages;
import com.veldatro.plugins.iap.verification.IAPSecurity;
import com.veldatro.plugins.iap.verification.IAPVerification;
import com.veldatro.security.SecurityUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The verification retry dialog and the purchase checks. */
@RunWith(RobolectricTestRunner.class)
public class IAPVerificationTest {
    /**
     * The tests alter this signed data by replacing "v-1" or by adding a trailing space.
     */
    private static final String DATA = "{\"orderId\":\"v-1\",\"productIds\":[\"v.gem\"],\"purchaseToken\":\"v-tok\"}";

    /**
     * Static, so the key pairs made in makeKeys are shared by all tests of the class.
     */
    private static KeyPair storeKeys;
    private static KeyPair otherKeys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Both pairs use 1024-bit keys.
        generator.initialize(1024);
        storeKeys = generator.generateKeyPair();
        otherKeys = generator.generateKeyPair();
    }

    private static String publicKey(KeyPair keys) {
        // getEncoded on an RSA public key gives the X.509 SubjectPublicKeyInfo form, which is then
        // Base64 encoded.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void retryDialog_sendsEachButtonToTheGivenUnityTarget() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Each row pairs the expected text with the button constant, written as a string so both
        // fit one array.
        String[][] presses = {{"positive", "" + AlertDialog.BUTTON_POSITIVE}, {"negative", "" + AlertDialog.BUTTON_NEGATIVE}};
        for (String[] press : presses) {
            ShadowLog.clear();
            // A new dialog is shown on each pass, so the latest dialog is always this pass's.
            IAPVerificationRetryDialog.showDialog(activity, "IapRetryTarget", "OnRetryChoice");

            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            // Not cancelable, so only a button closes the dialog.
            assertFalse("closes only through a button", shadowOf(dialog).isCancelable());
            assertEquals(activity.getString(R.string.rg_iap_verification_dialog_msg),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(Integer.parseInt(press[1])).performClick();

            // The button's word goes to the Unity object and method given to showDialog.
            assertEquals(press[0], UnityMessages.await("IapRetryTarget", "OnRetryChoice"));
        }
    }

    @Test
    public void validatePurchase_withoutAccessToken_acceptsEveryPurchase() {
        List<RGPurchaseDetails> purchases = new ArrayList<>();
        purchases.add(new RGPurchaseDetails("v.gem"));
        purchases.add(new RGPurchaseDetails("v.coin"));
        List<List<RGPurchaseDetails>> results = new ArrayList<>();

        // results::add records every callback, so the size check below counts how often it was
        // called.
        IAPVerification.validatePurchase(RuntimeEnvironment.getApplication(), purchases, results::add);

        // The whole list arrives in a single callback.
        assertEquals(1, results.size());
        List<RGPurchaseDetails> verified = results.get(0);
        assertEquals(2, verified.size());
        // The product id is the failure message, naming the purchase that was refused.
        for (RGPurchaseDetails details : verified) assertTrue(details.getProductId(), details.isValidPurchase());
    }

    @Test
    public void rgIapSecurity_verifiesOnlyTheStoreSignatureOfTheSameData() throws Exception {
        String signature = sign(storeKeys, DATA);

        assertTrue(RGIAPSecurity.verifyPurchase(publicKey(storeKeys), DATA, signature));
        // The changed order id makes the old signature fail.
        assertFalse("data changed", RGIAPSecurity.verifyPurchase(publicKey(storeKeys), DATA.replace("v-1", "v-2"), signature));
        assertFalse("signed with another key", RGIAPSecurity.verifyPurchase(publicKey(storeKeys), DATA, sign(otherKeys, DATA)));
    }

    @Test
    public void iapSecurity_verifiesOnlyTheStoreSignatureAndRefusesMissingData() throws Exception {
        String signature = sign(storeKeys, DATA);

        assertTrue(IAPSecurity.verifySignature(publicKey(storeKeys), DATA, signature));
        // A single trailing space is enough to fail verification.
        assertFalse("data changed", IAPSecurity.verifySignature(publicKey(storeKeys), DATA + " ", signature));
        assertFalse("signed with another key", IAPSecurity.verifySignature(publicKey(otherKeys), DATA, signature));
        // An empty signature or a null key yields false rather than an exception.
        assertFalse("no signature", IAPSecurity.verifySignature(publicKey(storeKeys), DATA, ""));
        assertFalse("no key", IAPSecurity.verifySignature(null, DATA, signature));
    }

    // The project's key stays hidden (no key asset, native key and IV null), so even a correct
    // signature is refused.
    @Test
    public void securityUtil_refusesEverySignatureWithoutTheProjectKey() throws Exception {
        // Unlike the two checkers above, SecurityUtil takes the signature before the data.
        assertFalse(SecurityUtil.verifySignature(RuntimeEnvironment.getApplication(), sign(storeKeys, DATA), DATA));
    }
}
