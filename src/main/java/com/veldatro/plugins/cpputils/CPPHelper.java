package com.veldatro.plugins.cpputils;

/**
 * The project key and IV held by the native rgplugins library. The library is loaded here too,
 * because SecurityUtil can call these before RGPluginsAndroid.initializeRGPlugins has loaded it.
 */
public class CPPHelper {

    static {
        // A second load of the same library in one class loader does nothing, so both classes may
        // load it.
        System.loadLibrary("rgplugins");
    }

    // Rg Plugin Native methods (librgplugins.so); each returns null when the project has no key.
    public static native String getNativeKeyForProject();
    public static native String getIVForProject();
}
