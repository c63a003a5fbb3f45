package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.veldatro.plugins.R;

/**
 * Builds the tray notification for a payload; tapping it opens TransparentActivity with the
 * payload's JSON under the "message" extra.
 */
public class RGNotificationBuilder {

    /**
     * Local notifications carry no count, unlike remote ones.
     */
    public static Notification getLocalNotification(Context context, PushNotificationData payload) {
        return getBuilder(context, payload).build();
    }

    /**
     * Also shows the remote count; each call raises that count by one.
     */
    public static Notification getRemoteNotification(Context context, PushNotificationData payload) {
        // Building a notification and then discarding it still raises the count.
        return getBuilder(context, payload)
                .setNumber(RGPushNotification.getNotificationCount(context))
                .build();
    }

    private static Notification.Builder getBuilder(Context context, PushNotificationData payload) {
        // The channel must exist before the builder uses its id, or Android shows nothing.
        String channelId = RGPushNotification.createAndRegisterNotificationChannel(context, payload.channelName);
        // The same JSON is the extra and, by its hash, the request code, so identical payloads
        // share one PendingIntent.
        String payloadJson = payload.toJsonString();

        Intent intent = new Intent(context, TransparentActivity.class);
        // The tap starts the activity from outside any task, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", payloadJson);
        // The request code differs per payload, so FLAG_UPDATE_CURRENT does not hand a newer
        // payload to an older notification's intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, payloadJson.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification on tap; the expanded view shows the bundled
        // picture.
        return new Notification.Builder(context, channelId)
                .setContentTitle(payload.title)
                .setContentText(payload.message)
                .setSmallIcon(R.drawable.rg_push_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.rg_push_large_icon))
                .setStyle(new Notification.BigPictureStyle()
                        .bigPicture(BitmapFactory.decodeResource(context.getResources(), R.drawable.rg_push_notification_image)))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
    }
}
