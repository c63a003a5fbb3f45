/*
 * Drives RGPushNotification.showNotification against Robolectric's shadow notification manager and
 * checks what lands in the tray: the channel each notification is posted on, its title and text,
 * the JSON payload kept in its extras and in its tap intent, and the running count. Every test
 * builds its payloads through the shared helper, so all of them carry pnid 5. setUp fetches the
 * application, the manager and its shadow before each test. The first test also checks that
 * clearNotifications empties the tray.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Showing local / remote notifications on their channel, duplicates, clearing. */
@RunWith(RobolectricTestRunner.class)
public class ShowNotificationTest {

    private Context app;
    private NotificationManager manager;
    /**
     * Shadow view of the same manager. size() and getNotification(id) read what was posted; the
     * second test reads the notifications by ids 1 to 3, which the posting code is expected to
     * hand out in posting order.
     */
    private ShadowNotificationManager tray;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        tray = shadowOf(manager);
    }

    /**
     * The pnid is fixed at 5, so payloads differ only by title, message, channel and the local
     * flag. A null title or channel tests the defaults checked in the second test.
     */
    private static PushNotificationData payload(String title, String message, String channel, boolean local) {
        PushNotificationData data = new PushNotificationData();
        data.title = title;
        data.message = message;
        data.channelName = channel;
        data.pnid = 5;
        data.isLocalNotification = local;
        return data;
    }

    @Test
    public void showsOnItsChannelWithTapIntentAndClears() {
        RGPushNotification.showNotification(app, payload("Offer", "Half price today", "News", false));

        assertEquals(1, tray.size());
        Notification shown = tray.getAllNotifications().get(0);
        // A channel id is the channel name, an underscore and the package name, for example
        // News_<package>, while the channel's visible name stays the plain name.
        String channelId = "News_" + app.getPackageName();
        assertEquals(channelId, shown.getChannelId());
        assertEquals("News", manager.getNotificationChannel(channelId).getName().toString());
        assertEquals("Offer", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The whole payload is also stored as a JSON string under the "message" extra, and parsing
        // it back yields the original message.
        assertEquals("Half price today",
                PushNotificationData.parsePushData(shown.extras.getString("message")).message);

        // The tap PendingIntent must target TransparentActivity and carry the same JSON, so that a
        // tap can recover pnid 5 and the message.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TransparentActivity.class.getName(), tap.getComponent().getClassName());
        PushNotificationData carried = PushNotificationData.parsePushData(tap.getStringExtra("message"));
        assertEquals(5, carried.pnid);
        assertEquals("Half price today", carried.message);

        // Clearing removes everything this test posted.
        RGPushNotification.clearNotifications(app);
        assertEquals(0, tray.size());
    }

    @Test
    public void remoteNotificationsCarryTheCountLocalOnesDoNot() {
        RGPushNotification.showNotification(app, payload("A", "first", "News", false));
        RGPushNotification.showNotification(app, payload("B", "second", "News", false));
        RGPushNotification.showNotification(app, payload(null, "third", null, true));

        assertEquals(3, tray.size());
        // Remote notifications carry a running count in Notification.number, 1 for the first and 2
        // for the second. The local one stays at 0, yet getNotificationCount still reports all
        // three.
        assertEquals(1, tray.getNotification(1).number);
        assertEquals(2, tray.getNotification(2).number);
        Notification local = tray.getNotification(3);
        assertEquals(0, local.number);
        assertEquals(3, RGPushNotification.getNotificationCount(app));
        // Missing title and channel get their defaults.
        assertEquals("1 New Message", local.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With no channel given, the default name is used with the same name_package scheme.
        assertEquals("VeldaTro_" + app.getPackageName(), local.getChannelId());
    }

    @Test
    public void aMessageAlreadyInTheTrayIsNotShownAgain() {
        RGPushNotification.showNotification(app, payload("A", "Daily reward", "News", false));
        // The duplicate check compares the message while ignoring case, and ignores the title and
        // the local flag. "DAILY REWARD" matches the "Daily reward" already showing, so the tray
        // stays at one; a different message is posted as usual.
        RGPushNotification.showNotification(app, payload("Other title", "DAILY REWARD", "News", true));
        assertEquals(1, tray.size());

        RGPushNotification.showNotification(app, payload("A", "Weekly reward", "News", false));
        assertEquals(2, tray.size());
    }
}
