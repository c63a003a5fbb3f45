package com.veldatro.plugins.pushnotification;

/**
 * Marker type that the push classes and the share activity implement; it declares nothing.
 */
public interface KeyConstants {
}
