/*
 * Tests the stored push settings and helpers: the background flag, the config window of allowed
 * hours and the reschedule gap with their defaults, moving notifications that fall outside the
 * window into the next window spaced by the gap, the check for a delayed payload, and counters for
 * ids, remote notifications and saved payloads. Robolectric gives each test a fresh application,
 * so stored values start empty. Times are built in local time so that the rescheduled results can
 * be compared exactly.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Push settings, config data, night rescheduling, delayed payloads, ids and counts. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    private Context app;

    @Before
    public void setUp() {
        // The application context that the settings are stored against.
        app = RuntimeEnvironment.getApplication();
    }

    /** 2024-01-day at h:m local time (no daylight-saving change in the days used). */
    private static long at(int day, int h, int m) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds, milliseconds and every other field not set below, so results
        // compare exactly to the millisecond.
        c.clear();
        c.set(2024, Calendar.JANUARY, day, h, m);
        return c.getTimeInMillis();
    }

    private long reschedule(long time) {
        // Returns the time the notification is moved to, and counts the night notification as
        // well.
        return RGPushNotification.getTimeToRescheduledNightNotification(app, time);
    }

    @Test
    public void backgroundFlagAndConfigDataAreKept() {
        RGPushNotification.setIsGameInBackground(app, true);
        assertTrue(RGPushNotification.isAppInBackground(app));
        RGPushNotification.setIsGameInBackground(app, false);
        assertFalse(RGPushNotification.isAppInBackground(app));

        RGPushNotification.saveNotificationConfigData(app,
                "{\"shouldAppearAfterInHours\":8,\"shouldAppearBeforeInHours\":20,\"rescheduleTimeGapInMinutes\":15}");
        PNConfigData config = RGPushNotification.getNotificationConfigData(app);
        assertEquals(8, config.shouldAppearAfterInHours);
        assertEquals(20, config.shouldAppearBeforeInHours);
        assertEquals(15, config.rescheduleTimeGapInMinutes);
    }

    @Test
    public void missingOrNonPositiveConfigFieldsGetDefaults() {
        // With nothing stored, the window defaults to 6 to 22 and the gap to 10 minutes.
        PNConfigData none = RGPushNotification.getNotificationConfigData(app);
        assertEquals(6, none.shouldAppearAfterInHours);
        assertEquals(22, none.shouldAppearBeforeInHours);
        assertEquals(10, none.rescheduleTimeGapInMinutes);

        RGPushNotification.updateNotificationConfigData(app,
                "{\"shouldAppearAfterInHours\":7,\"rescheduleTimeGapInMinutes\":-5}");
        PNConfigData some = RGPushNotification.getNotificationConfigData(app);
        assertEquals(7, some.shouldAppearAfterInHours);
        assertEquals(22, some.shouldAppearBeforeInHours);
        assertEquals(10, some.rescheduleTimeGapInMinutes);
    }

    @Test
    public void nightNotificationsMoveIntoTheWindowSpacedByTheGap() {
        // Default window 06:00-22:00, gap 10 minutes.
        assertEquals(at(15, 22, 0) - 1, reschedule(at(15, 22, 0) - 1));
        assertEquals(1, RGPushNotification.getNightNotificationCount(app));
        // With one counted before: 06:00 + 1 × 10 = 06:10 the next morning; the next call gives
        // 06:00 + 2 × 10 = 06:20.
        assertEquals(at(16, 6, 10), reschedule(at(15, 23, 15)));
        assertEquals(at(16, 6, 20), reschedule(at(16, 3, 40)));
        assertEquals(3, RGPushNotification.getNightNotificationCount(app));

        RGPushNotification.clearNotifications(app);
        assertEquals(0, RGPushNotification.getNightNotificationCount(app));
        // After the clear, exactly 22:00 is outside the window and moves to 06:00 with no gap
        // added, while 06:00 itself is kept.
        assertEquals(at(16, 6, 0), reschedule(at(15, 22, 0)));
        assertEquals(at(16, 6, 0), reschedule(at(16, 6, 0)));

        RGPushNotification.updateNotificationConfigData(app,
                "{\"shouldAppearAfterInHours\":8,\"shouldAppearBeforeInHours\":20,\"rescheduleTimeGapInMinutes\":15}");
        // With the 8 to 20 window and 15 minute gap, 20:30 moves to 08:15 the next morning and
        // 07:59 to 08:30; a time before the window start moves within the same day.
        assertEquals(at(16, 8, 15), reschedule(at(15, 20, 30)));
        assertEquals(at(16, 8, 30), reschedule(at(16, 7, 59)));
    }

    @Test
    public void onlyAPositiveDisplayTimeDelaysAPayload() {
        // displayTime is accepted as a quoted number string or as a number, as long as it is
        // positive.
        assertTrue(RGPushNotification.shouldDelayNotification("{\"message\":\"m\",\"displayTime\":\"1700000000\"}"));
        assertTrue(RGPushNotification.shouldDelayNotification("{\"displayTime\":5}"));
        assertFalse(RGPushNotification.shouldDelayNotification("{\"displayTime\":0}"));
        assertFalse(RGPushNotification.shouldDelayNotification("{\"message\":\"m\"}"));
        // Text that does not parse, and a null payload, answer false instead of throwing.
        assertFalse(RGPushNotification.shouldDelayNotification("not a payload"));
        assertFalse(RGPushNotification.shouldDelayNotification((String) null));
    }

    @Test
    public void idsAndRemoteCountsAdvanceAndReset() {
        int id = RGPushNotification.generateNotificationId(app);
        // Each id is one more than the last.
        assertEquals(id + 1, RGPushNotification.generateNotificationId(app));

        // Each call raises the count and returns it, starting from 1 on fresh storage.
        assertEquals(1, RGPushNotification.getNotificationCount(app));
        assertEquals(2, RGPushNotification.getNotificationCount(app));
        RGPushNotification.resetRemoteNotiCount(app);
        assertEquals(1, RGPushNotification.getNotificationCount(app));

        // Deleting a saved message (any case) removes it and takes one off the count.
        RGPushNotification.savePushPayloadInPref(app, "{\"message\":\"Hello\",\"pnid\":3}");
        // The saved list ends as an empty JSON array; the count goes from 1 to 0, so the next call
        // returns 1.
        RGPushNotification.deleteNotificationMessageFromPref(app, "HELLO");
        assertEquals("[]", RGPushNotification.getSavedPushPayloadData(app));
        assertEquals(1, RGPushNotification.getNotificationCount(app));
    }
}
