package com.veldatro.plugins.pushnotification;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The push payload as JSON: it travels under the "message" extra of a notification and is kept in
 * preferences until Unity reads the saved queue.
 */
public class PushNotificationData {
    /**
     * The field names are the JSON keys in the extra and the saved queue; renaming one loses that
     * value from saved payloads.
     */
    public String title;
    public String message;
    public String url;
    public String channelName;
    public int pnid;
    public boolean isLocalNotification;
    public boolean isOpenedFromPush;
    public boolean isPushMsgClicked;

    /**
     * Returns null when the text is null, empty or not a JSON object.
     */
    public static PushNotificationData parsePushData(String payload) {
        if (payload == null || payload.isEmpty()) {
            return null;
        }
        try {
            // Gson also returns null for the JSON literal null, so callers must check for null
            // either way.
            return new Gson().fromJson(payload, PushNotificationData.class);
        } catch (JsonParseException e) {
            RGPushNotification.showErrorLog("parsePushData()->>Not a push payload: " + e.getMessage());
            return null;
        }
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
