/*
 * Loads the plugin settings once from a bundled JSON asset into a lazily created singleton. Its
 * getters supply the game id and service URLs to the native setup calls in RGPluginsAndroid, so
 * GetInstance must succeed before any getter is used.
 */
package com.veldatro.plugins.cpputils;

import android.content.Context;

import com.google.gson.Gson;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

class RGPluginsConfig {
    private static RGPluginsConfig instance;

    private String gameIdAndroid;
    private String rgaCheckUrl;
    private String gameVariableApiUrl;
    private String androidProjectId;
    private String pushNotificationUrl;

    public static RGPluginsConfig GetInstance(Context context)
    {
        // If the asset cannot be read, instance stays null, null is returned, and the next call
        // tries to read the file again.
        if(instance == null)
        {
            String jsonFileData = Util.readFileFromAsset(context, "rgplugins_data/rg_game_config_info.json");

            if(jsonFileData != null)
                instance = parseJsonData(jsonFileData);
            else
                RGPluginsLog.d("Json Config Data is Null");
        }
        return instance;
    }

    private static RGPluginsConfig parseJsonData(String jsonData)
    {
        Gson gson = new Gson();
        // Gson fills the private fields by matching JSON keys to field names, so a key spelled
        // differently leaves that getter returning null.
        return gson.fromJson(jsonData, RGPluginsConfig.class);
    }

    public String getGameIdAndroid() {
        return gameIdAndroid;
    }

    public String getRgaCheckUrl() {
        return rgaCheckUrl;
    }

    public String getGameVariableApiUrl() {
        return gameVariableApiUrl;
    }

    public String getAndroidProjectId() {
        return androidProjectId;
    }

    public String getPushNotificationUrl() {
        return pushNotificationUrl;
    }

    public static String getDefaultUrlToSendRGA()
    {
        return "https://global.tracking.example/DataTracking/data_android1.0.php";
    }
}
