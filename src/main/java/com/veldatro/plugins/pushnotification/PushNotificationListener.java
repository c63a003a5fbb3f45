package com.veldatro.plugins.pushnotification;

import android.content.Context;

/**
 * Told when the push token is received or the app is unregistered; RGPushNotification is the
 * default implementation.
 */
public interface PushNotificationListener {

    void onRegistrationReceived(Context context, String newRegistrationId);

    void onUnregistrationReceived(Context context);
}
