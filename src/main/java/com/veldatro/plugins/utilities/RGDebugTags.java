package com.veldatro.plugins.utilities;

/**
 * Marker for the plugin classes that write debug logs; it holds no members.
 */
public interface RGDebugTags {
}
