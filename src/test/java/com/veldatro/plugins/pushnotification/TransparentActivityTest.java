/*
 * Checks what happens when a notification is tapped. TransparentActivity starts with the payload
 * JSON, finishes at once, and starts either a view of the payload URL or the app's launch intent.
 * Acknowledgements go to a local PushServer stub whose URL registerForGCM records in setUp. They
 * are confirmed either by the server receiving the request or by the request URL appearing in log
 * lines tagged "RG_Utils->". The last test covers the saved-payload queue kept by
 * RGPushNotification: payloads are saved as JSON strings, flagged by pnid when the game opens from
 * a push, and emptied when read.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.veldatro.stubs.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A notification tap (URL or game, acknowledgement, opened flag) and the saved-payload queue. */
@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {

    private Application app;
    private PushServer server;
    /**
     * The nanoTime suffix gives each test its own game id, so an acknowledgement matched on gid
     * belongs to this test's registration.
     */
    private final String gameId = "game" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        // Registration must come before any tap, because the acknowledgement is sent to the server
        // URL and game id given here.
        RGPushNotification.registerForGCM(app, "app1", gameId, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PushNotificationData payload(int pnid, String url, boolean local) {
        PushNotificationData data = new PushNotificationData();
        data.title = "T";
        data.message = "message " + pnid;
        data.url = url;
        data.pnid = pnid;
        data.isLocalNotification = local;
        return data;
    }

    /**
     * Runs the activity through its lifecycle, asserts that it finishes itself, and returns the
     * next intent it started, or null if it started none.
     */
    private Intent tap(Intent intent) {
        assertTrue("it finishes, leaving the game on top",
                Robolectric.buildActivity(TransparentActivity.class, intent).setup().get().isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent tap(PushNotificationData data) {
        return tap(new Intent(app, TransparentActivity.class).putExtra("message", data.toJsonString()));
    }

    /**
     * Parses the JSON array returned by getSavedPushPayloadData. Reading also empties the stored
     * queue, as the last test shows.
     */
    private static PushNotificationData[] savedQueue() {
        return new Gson().fromJson(RGPushNotification.getSavedPushPayloadData(RuntimeEnvironment.getApplication()),
                PushNotificationData[].class);
    }

    /**
     * Scans the logged messages for an acknowledgement URL that contains the given fragment, such
     * as "&pid=0&". The trailing ampersand keeps "&pid=0&" from matching a longer id such as
     * "&pid=07".
     */
    private boolean ackRequested(String pidPart) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RG_Utils->")) {
            if (item.msg.contains("enterNotifyPushAndroid1.0.php") && item.msg.contains(pidPart)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tapOpensUrlAcknowledgesAndMarksSavedPayloadOpened() {
        PushNotificationData data = payload(42, "https://example.org/offer", false);
        // The payload is saved before the tap, so the tap can find and flag the matching queue
        // entry by pnid.
        RGPushNotification.savePushPayloadInPref(app, data.toJsonString());
        RGPushNotification.showNotification(app, data);

        Intent started = tap(data);

        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/offer"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Waits up to 5000 ms for a request containing pid 42, flag 1 and this test's game id.
        String ack = server.awaitRequest("&pid=42&flag=1&gid=" + gameId, 5000);
        assertNotNull("acknowledgement", ack);
        assertTrue(ack, ack.startsWith("/enterNotifyPushAndroid1.0.php?imi="));
        // The tap also clears the tray, so the notification shown above is gone.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        PushNotificationData[] queue = savedQueue();
        assertEquals(1, queue.length);
        assertTrue(queue[0].isOpenedFromPush);
        assertTrue(queue[0].isPushMsgClicked);
    }

    @Test
    public void withoutUrlOpensGameAndOnlyRemoteNonNegativeIdsAreAcknowledged() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // A local notification, a negative pnid with an empty URL, and pnid 0 with no URL all open
        // the game's launch activity; an empty URL is handled like a missing one.
        assertEquals(launch.getComponent(), tap(payload(7, null, true)).getComponent());
        assertEquals(launch.getComponent(), tap(payload(-1, "", false)).getComponent());
        assertEquals(launch.getComponent(), tap(payload(0, null, false)).getComponent());

        // Waiting for the pid 0 request first gives the background sends time to run before the
        // logs are searched for the other two ids.
        assertNotNull(server.awaitRequest("&pid=0&", 5000));
        assertTrue(ackRequested("&pid=0&"));
        assertFalse("local notification acknowledged", ackRequested("&pid=7&"));
        assertFalse("negative pnid acknowledged", ackRequested("&pid=-1&"));

        // An intent with no message extra still finishes the activity, but nothing is started.
        assertNull(tap(new Intent(app, TransparentActivity.class)));
    }

    @Test
    public void savedQueueListsPayloadsWithOpenedFlagAndIsConsumedOnRead() throws Exception {
        RGPushNotification.savePushPayloadInPref(app, payload(101, null, false).toJsonString());
        Thread.sleep(2);
        RGPushNotification.savePushPayloadInPref(app, payload(102, null, false).toJsonString());
        Thread.sleep(2);
        // A string that is not a payload is saved too, yet the queue read below holds only the two
        // real payloads.
        RGPushNotification.savePushPayloadInPref(app, "not a payload");

        // Only the entry with pnid 102 gets both opened flags; 101 keeps them false.
        RGPushNotification.setIsGameOpenedFromPush(app, 102);

        PushNotificationData[] queue = savedQueue();
        assertEquals(2, queue.length);
        for (PushNotificationData data : queue) {
            assertEquals(data.pnid == 102, data.isOpenedFromPush);
            assertEquals(data.pnid == 102, data.isPushMsgClicked);
        }
        // A second read returns an empty array, so reading the queue consumes it.
        assertEquals(0, savedQueue().length);
    }
}
