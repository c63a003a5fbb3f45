/*
 * Connects the Unity side to the polling thread. Initialization stores the config and the target
 * game object; starting monitoring registers a connectivity broadcast receiver and launches the
 * poller with the saved config. Every status the poller reports is sent to Unity as the text true
 * or false. initializeInternetMonitoring must run first, otherwise starting only reports the
 * current status and logs.
 */
package com.veldatro.plugins.internetcheck;

import android.content.Context;
import android.content.IntentFilter;

import com.veldatro.plugins.utilities.RGNetworkChangeReceiver;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

/**
 * Entry point for internet monitoring; uses RGInternetCheckThread to check the
 * actual internet connection status and reports it to Unity.
 */
public class RGInternetConnectionUtil {

    /**
     * Name of the Unity game object that receives status messages; null until
     * initializeInternetMonitoring runs.
     */
    private static String gameObjectName;
    private static boolean isInitialized;

    private static RGNetworkChangeReceiver networkChangeReceiver;

    public static void initializeInternetMonitoring(final Context context, String configDataJson, String gameObjectName, String functionName) {
        printLog("RGInternetConnectionUtil.initializeInternetMonitoring()->>ConfigData Received: " + configDataJson);
        RGInternetCheckConfig.setConfigData(context, configDataJson, gameObjectName, functionName);
        isInitialized = true;
        // Stored before the first status message below so that message has a target.
        RGInternetConnectionUtil.gameObjectName = gameObjectName;
        updateInternetStatus(Util.isNetworkConnected());
    }

    public static void startMonitoringInternetConnection(Context context) {
        printLog("RGInternetConnectionUtil.startMonitoringInternetConnection()->>Start Monitor Internet Connection");
        // Reports the value of Util.isNetworkConnected right away, before the poller's first round
        // and even when not initialized.
        updateInternetStatus(Util.isNetworkConnected());
        if (isInitialized) {
            registerNetworkChangeReceiver(context);
            RGInternetCheckThread.start(RGInternetCheckConfig.getLastSavedConfigData(context));
        } else {
            printLog("RGInternetConnectionUtil.startMonitoringInternetConnection()->>Not Initialized");
        }
    }

    public static void stopMonitoringInternetConnection() {
        printLog("RGInternetConnectionUtil.stopMonitoringInternetConnection()->>Stop Monitor Internet Connection");
        RGInternetCheckThread.stop();
    }

    /**
     * Reloading the saved config into the running poller restarts its backoff from the base
     * interval; with no poller running only the log line in updateConfigData runs.
     */
    public static void onNetworkChange(Context context) {
        RGInternetCheckThread.updateConfigData(RGInternetCheckConfig.getLastSavedConfigData(context));
    }

    static void updateInternetStatus(final boolean isAvailable) {
        // Called from the poller's check thread as well as from the methods above.
        UnityController.sendMessageToUnity(gameObjectName, "OnInternetConnectionStatusChange", String.valueOf(isAvailable));
        printLog("RGInternetConnectionUtil.updateInternetStatus()->>Status: " + isAvailable);
    }

    private static void registerNetworkChangeReceiver(Context context) {
        // Registers at most once per process; later calls keep the existing receiver.
        if (context != null && networkChangeReceiver == null) {
            networkChangeReceiver = new RGNetworkChangeReceiver();
            context.registerReceiver(networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    public static boolean isInternetAvailable() {
        return RGInternetCheckThread.isInternetConnected();
    }

    public static boolean isInternetMonitoringInProgress() {
        return RGInternetCheckThread.isAlreadyRunning();
    }

    static void printLog(String s) {
        RGPluginsLog.d("RGInternetPlugin", s);
    }
}
