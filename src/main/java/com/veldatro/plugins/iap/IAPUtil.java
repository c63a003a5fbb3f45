/*
 * Writes a debug log line under the RGBillingClient tag, only when RGPluginsLog.isDebug is set.
 */
package com.veldatro.plugins.iap;

import android.util.Log;

import com.veldatro.plugins.utilities.RGPluginsLog;

public class IAPUtil {
    public static final String TAG = "RGBillingClient: ";
    public static void printLog(String msg) {
        if(RGPluginsLog.isDebug)    Log.d(TAG,msg);
    }
}
