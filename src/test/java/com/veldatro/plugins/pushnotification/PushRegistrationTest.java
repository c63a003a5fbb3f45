/*
 * Tests push registration against a local stub server. Registering stores the token that Firebase
 * Messaging reports, sends it once in a GET request carrying the app and game ids, and passes it
 * to Unity under a named object and method; unregistering logs success when debug logging is on.
 * Two further tests check that unregistering with no listener set runs without throwing, and that
 * an opt-out stored before registration still holds after it. The server is started before each
 * test and stopped after it.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veldatro.plugins.UnityMessages;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.stubs.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Push registration and unregistration; the enabled state it records. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private Context app;
    /**
     * Local stub that records the request paths it receives; its url() is passed to the
     * registration.
     */
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        // Clears captured logs, so the request count below sees only this test's log lines.
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
        server = PushServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerKeepsTokenSendsItToServerAndUnity() {
        // No token is stored before the first registration.
        assertEquals("", RGPushNotification.getPushNotificationToken(app));
        // A unique game id ties the request found below to this run.
        String gameId = "game" + System.nanoTime();

        RGPushNotification.registerForGCM(app, "app1", gameId, server.url());

        // Firebase is initialized here so that the token the registration stored can be read and
        // compared.
        FirebaseApp.initializeApp(app);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, RGPushNotification.getPushNotificationToken(app));
        // Waits up to 5000 ms for a request path containing the token; the & on both sides keeps a
        // longer token from matching.
        String request = server.awaitRequest("&reg=" + token + "&", 5000);
        assertNotNull("registration request", request);
        assertTrue(request, request.startsWith("/enterDetailsAndroid1.0.php?app="));
        assertTrue(request, request.endsWith("&gid=" + gameId));
        // The token is delivered to Unity as the message body.
        assertEquals(token, UnityMessages.await("RGPluginManager", "OnPushNotificationRegistration"));
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RG_Utils->")) {
            // Counts log lines that both name sendGetRequestToURL and carry this token, so a
            // repeated send would show up as 2.
            sent += item.msg.contains("sendGetRequestToURL") && item.msg.contains("&reg=" + token + "&") ? 1 : 0;
        }
        assertEquals("one registration request a token", 1, sent);

        boolean debug = RGPluginsLog.isDebug;
        // The success line is logged only with debug on, so it is raised for this call and
        // restored in finally even if the call throws.
        RGPluginsLog.isDebug = true;
        try {
            RGPushNotification.unregisterFromGCM(app);
        } finally {
            RGPluginsLog.isDebug = debug;
        }
        boolean unregistered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RG_PushNotification->")) {
            unregistered |= item.msg.endsWith("Unregistered from GCM Successfully");
        }
        assertTrue(unregistered);
    }

    @Test
    public void unregisterBeforeAnyRegistrationInTheProcess() {
        // The listener as it is before registerForGCM first runs.
        ReflectionHelpers.setStaticField(RGPushNotification.class, "listener", null);
        RGPushNotification.unregisterFromGCM(app);
    }

    @Test
    public void enabledByDefaultAndOptOutSurvivesRegistration() {
        // Robolectric gives each test fresh preferences, so this reads the default, which is
        // enabled.
        assertTrue(RGPushNotification.isNotificationEnabled(app));
        RGPushNotification.setPushNotificationState(app, false);
        assertFalse(RGPushNotification.isNotificationEnabled(app));

        RGPushNotification.registerForGCM(app, "app1", "g", server.url());
        // Registering must not reset an opt-out made before it.
        assertFalse(RGPushNotification.isNotificationEnabled(app));

        RGPushNotification.setPushNotificationState(app, true);
        assertTrue(RGPushNotification.isNotificationEnabled(app));
    }
}
