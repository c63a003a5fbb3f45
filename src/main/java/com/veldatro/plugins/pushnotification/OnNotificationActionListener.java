package com.veldatro.plugins.pushnotification;

/**
 * Type of the listener that RGPushNotification holds for notification actions; it declares
 * nothing.
 */
public interface OnNotificationActionListener {
}
