/*
 * Robolectric tests drive RGGPGSUtil.getGPGSUserInfo on a UnityPlayerActivity and read what it
 * sends to the Unity object "RGPluginManager" under the method name each test passes in. Device
 * accounts are set up through the shadow AccountManager, and a remembered sign-in through the
 * GoogleSignIn shared preferences. The main looper is idled so posted work runs, and the account
 * chooser's result is fed back through the shadow activity. Each test tells which path ran by
 * whether a chooser was started and whether GPGSSignInFragment is gone afterwards.
 */
package com.veldatro.plugins.gpgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.UnityMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** getGPGSUserInfo through a cached account, silent sign-in or the account chooser. */
@RunWith(RobolectricTestRunner.class)
public class RGGPGSUtilTest {

    /**
     * Passed as the second argument of every getGPGSUserInfo call in these tests.
     */
    private static final String CLIENT = "web-client-1";
    /**
     * Kept beside the activity so one test can pause and resume the same activity.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing the log first keeps Unity messages recorded by an earlier test from answering
        // this test's awaits.
        ShadowLog.clear();
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed and activity results delivered.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    private void addDeviceAccount(String name) {
        // Uses the same account type that chosen() puts in the chooser result, so a chosen name
        // matches an account on the device.
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
    }

    /** What GoogleSignIn keeps of the last signed-in account. */
    private void rememberAccount(String email, String serverAuthCode) {
        // commit() writes synchronously, so the remembered email and code are in place before the
        // following getGPGSUserInfo call.
        activity.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("email", email).putString("serverAuthCode", serverAuthCode).commit();
    }

    /** Calls getGPGSUserInfo and answers the account chooser it must open. */
    private void signInThroughChooser(String method, int resultCode, Intent data) {
        // The call is followed by an idle so the queued fragment work runs and starts the chooser.
        RGGPGSUtil.getGPGSUserInfo(activity, CLIENT, method);
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the recorded start consumes it, so a later check for a started activity sees only
        // newer ones.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("account chooser started", chooser);
        // The result goes back with the chooser's own intent, and the second idle runs whatever
        // the result posts.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertFragmentRemoved() {
        // A null lookup by tag shows the fragment removed itself once it had answered.
        assertNull(activity.getFragmentManager().findFragmentByTag(GPGSSignInFragment.FRAGMENT_NAME));
    }

    private static Intent chosen(String name) {
        // Carries the name and type extras a chooser result holds; a name with no device account
        // still gets the "com.google" type.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
    }

    private static JSONObject awaitUser(String method) throws Exception {
        // assertNotNull turns a missing message into a named failure instead of a JSONException
        // from parsing null.
        String message = UnityMessages.await("RGPluginManager", method);
        assertNotNull(method + " reached Unity", message);
        return new JSONObject(message);
    }

    @Test
    public void firstSignInGoesThroughTheChooserAndSendsTheUser() throws Exception {
        // No remembered account is stored here, so the chooser path is the one taken.
        addDeviceAccount("player.one@gmail.com");
        signInThroughChooser("OnUserFirst", Activity.RESULT_OK, chosen("player.one@gmail.com"));

        JSONObject user = awaitUser("OnUserFirst");
        assertEquals("player.one@gmail.com", user.getString("email"));
        assertEquals("player.one", user.getString("displayName"));
        // Only checked as non-empty, since the id is not a value the test sets.
        assertFalse(user.getString("id").isEmpty());
        assertTrue(user.getString("serverAuthCode").startsWith("4/"));
        assertTrue(user.has("idToken"));
        assertFragmentRemoved();
    }

    @Test
    public void cachedAccountWithServerAuthCodeIsSentWithoutSignIn() throws Exception {
        // Not on the device: a sign-in would fail and open the chooser.
        rememberAccount("cached@gmail.com", "4/cached");
        // No idle is needed: with a remembered non-empty code the user is sent without any sign-in
        // step.
        RGGPGSUtil.getGPGSUserInfo(activity, CLIENT, "OnUserCached");

        JSONObject user = awaitUser("OnUserCached");
        assertEquals("cached@gmail.com", user.getString("email"));
        assertEquals("4/cached", user.getString("serverAuthCode"));
        // Null here shows no chooser was opened for the cached account.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cachedAccountWithoutServerAuthCodeSignsInSilently() throws Exception {
        addDeviceAccount("silent@gmail.com");
        // An empty server auth code counts as missing, so a silent sign-in runs against the device
        // account of the same name.
        rememberAccount("silent@gmail.com", "");
        RGGPGSUtil.getGPGSUserInfo(activity, CLIENT, "OnUserSilent");
        // Idling lets the silent sign-in finish and post its result before the await.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject user = awaitUser("OnUserSilent");
        assertEquals("silent", user.getString("displayName"));
        assertTrue(user.getString("serverAuthCode").startsWith("4/"));
        assertNull("no chooser", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledOrUnknownChoiceSendsTheFailureStatus() {
        addDeviceAccount("someone@gmail.com");
        // The cancelled result carries no data; the failure comes back as plain text, so it is
        // compared directly, not parsed as JSON.
        signInThroughChooser("OnUserCancelled", Activity.RESULT_CANCELED, null);
        assertEquals("No Google account was chosen", UnityMessages.await("RGPluginManager", "OnUserCancelled"));
        assertFragmentRemoved();

        // An account that is not on the device is no sign-in either.
        signInThroughChooser("OnUserUnknown", Activity.RESULT_OK, chosen("stranger@gmail.com"));
        // The same failure text as the cancelled case, because the chosen name has no account on
        // the device.
        assertEquals("No Google account was chosen", UnityMessages.await("RGPluginManager", "OnUserUnknown"));
    }

    @Test
    public void theChooserOpensOnceAndNotAtAllWithoutArguments() {
        // Added directly with no arguments, bypassing getGPGSUserInfo; it must remove itself
        // without starting a chooser.
        activity.getFragmentManager().beginTransaction().add(new GPGSSignInFragment(), GPGSSignInFragment.FRAGMENT_NAME).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no chooser without arguments", shadowOf(activity).getNextStartedActivityForResult());
        assertFragmentRemoved();

        addDeviceAccount("again@gmail.com");
        RGGPGSUtil.getGPGSUserInfo(activity, CLIENT, "OnUserAgain");
        shadowOf(Looper.getMainLooper()).idle();
        // This consumes the first chooser start, so the later check can only see a second one.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // Pausing and resuming the same activity checks that resuming does not open the chooser
        // again.
        controller.pause().resume();
        assertNull("no second chooser on resume", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void missingDisplayNameSendsThePlayerJoinedWithTheTokens() throws Exception {
        // The account's display name is the part before '@': here empty.
        addDeviceAccount("@gmail.com");
        // The chosen name "@gmail.com" has an empty part before '@', which sends the player form
        // of the message.
        signInThroughChooser("OnPlayerChooser", Activity.RESULT_OK, chosen("@gmail.com"));
        JSONObject player = awaitUser("OnPlayerChooser");
        assertFalse("player, not account", player.has("email"));
        // The family name is present but empty rather than missing.
        assertEquals("", player.getString("familyName"));
        assertFalse(player.getString("id").isEmpty());
        assertTrue(player.getString("serverAuthCode").startsWith("4/"));
        assertTrue(player.has("idToken"));
        // Another idle runs any work still queued after the message before the fragment check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFragmentRemoved();

        // The same through silent sign-in.
        rememberAccount("@gmail.com", null);
        // A null remembered code also means a silent sign-in, here with the device account added
        // above.
        RGGPGSUtil.getGPGSUserInfo(activity, CLIENT, "OnPlayerSilent");
        player = awaitUser("OnPlayerSilent");
        assertFalse(player.has("email"));
        assertTrue(player.getString("serverAuthCode").startsWith("4/"));
    }
}
