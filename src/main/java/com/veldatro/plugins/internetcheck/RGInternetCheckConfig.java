/*
 * Holds the settings for an internet reachability check: the URLs to ping, timing limits in
 * seconds, and the HTTP codes that count as failure. Settings come from JSON, either passed in or
 * stored in shared preferences under one key, and Gson fills the fields. checkConfigData then
 * replaces each missing or out-of-range value with a default, and getConfigData runs it on every
 * instance it returns. setConfigData adds the callback target names and saves the repaired JSON,
 * which getLastSavedConfigData later reads back.
 */
package com.veldatro.plugins.internetcheck;

import android.content.Context;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

import java.util.Arrays;
import java.util.List;

class RGInternetCheckConfig {
    private String googleFirstUrlToPing;
    private String googleSecondUrlToPing;
    private String inHouseFirstUrlToPing;
    private String inHouseSecondUrlToPing;
    /**
     * Seconds between checks; checkConfigData keeps it at 5 or more.
     */
    private int updateIntervalInSec;
    private int updateIntervalInSecIfNotReachable;
    private int timeOutInSec;
    private int goodTimeInSec;
    private int averageTimeInSec;
    /**
     * checkConfigData forces this to zero or more.
     */
    private int internetNotReachableCount;
    private boolean shouldAvoidGoogleCheck;
    /**
     * Public fields are serialized and saved like the private ones.
     */
    public List<Integer> invalidStatusCodeList;
    public boolean isRequestForRetry;
    public String gameObjectName;
    public String functionName;

    public static RGInternetCheckConfig getLastSavedConfigData(Context context) {
        String savedDataAsJsonString = Util.getStringFromPref(context, "rg_internet_util_config_data");
        return getConfigData(context, savedDataAsJsonString);
    }

    /**
     * The string is parsed only to confirm that it yields an object; the original text, not a
     * re-serialized copy, is what gets stored.
     */
    public static void updateConfigDataInPref(Context context, String responseDataAsJsonString) {
        if (responseDataAsJsonString != null && !responseDataAsJsonString.isEmpty()) {
            RGInternetCheckConfig config = new Gson().fromJson(responseDataAsJsonString, RGInternetCheckConfig.class);
            if (config != null) {
                Util.putStringInSharedPref(context, "rg_internet_util_config_data", responseDataAsJsonString);
            } else {
                RGPluginsLog.d("RGInternetConnectionUtil()->>updateConfigDataInPref, Error in saving data");
            }
        } else {
            RGPluginsLog.d("RGInternetConnectionUtil()->>updateConfigDataInPref, Error in saving data");
        }
    }

    /**
     * Gson can't call this constructor because it takes a Context, so parsed instances skip it.
     * That is why getConfigData runs checkConfigData on every result, including this fallback,
     * which therefore applies the defaults twice with no change.
     */
    private RGInternetCheckConfig(Context context) {
        checkConfigData(context);
    }

    /**
     * n points at the next free slot. With Google checks on, the array is {googleFirst,
     * googleSecond, inHouseFirst, inHouseSecond}; with them off, it is just the two in-house URLs.
     */
    public String[] getUrlArray() {
        int n = 0;
        String[] urls;

        if (!isShouldAvoidGoogleCheck()) {
            urls = new String[4];
            urls[n++] = getGoogleFirstUrlToPing();
            urls[n++] = getGoogleSecondUrlToPing();
        } else {
            urls = new String[2];
        }


        urls[n++] = getInhouseFirstUrlToPing();
        urls[n++] = getInhouseSecondUrlToPing();
        return urls;
    }

    /**
     * A null or empty string gives an all-default config; a parsed one is repaired in place.
     */
    public static RGInternetCheckConfig getConfigData(Context context, String savedDataAsJsonString) {
        RGInternetCheckConfig config;
        if (savedDataAsJsonString != null && !savedDataAsJsonString.isEmpty()) {
            config = new Gson().fromJson(savedDataAsJsonString, RGInternetCheckConfig.class);
        } else {
            config = null;
        }
        if (config == null) {
            RGPluginsLog.d("RGInternetConnectionUtil()->> Error in parsing json, returning default config data");
            config = new RGInternetCheckConfig(context);
        }

        config.checkConfigData(context);
        return config;
    }

    public static void setConfigData(Context context, String configDataAsString, String gameObjectName, String functionName) {
        RGInternetCheckConfig config = getConfigData(context, configDataAsString);
        config.gameObjectName = gameObjectName;
        config.functionName = functionName;
        // The saved JSON holds the repaired values, so any defaults filled in here persist.
        updateConfigDataInPref(context, new Gson().toJson(config));
    }

    /**
     * Each rule is idempotent, so running it again on a repaired config changes nothing.
     */
    void checkConfigData(Context context) {
        // A URL is replaced when it is null or rejected by URLUtil.isValidUrl.
        if (googleFirstUrlToPing == null || !URLUtil.isValidUrl(googleFirstUrlToPing)) {
            googleFirstUrlToPing = "https://clients1.google.com/generate_204";
        }

        if (googleSecondUrlToPing == null || !URLUtil.isValidUrl(googleSecondUrlToPing)) {
            googleSecondUrlToPing = "https://connectivitycheck.gstatic.com/generate_204";
        }

        if (inHouseFirstUrlToPing == null || !URLUtil.isValidUrl(inHouseFirstUrlToPing)) {
            inHouseFirstUrlToPing = "https://clients1.inhouse.example/date.txt";
        }

        if (inHouseSecondUrlToPing == null || !URLUtil.isValidUrl(inHouseSecondUrlToPing)) {
            inHouseSecondUrlToPing = "https://clients2.inhouse.example/date.txt";
        }

        // Ints missing from the JSON arrive as 0; e.g. 0 becomes 5.
        if (updateIntervalInSec < 5) {
            updateIntervalInSec = 5;
        }

        // Values outside 2 to 10 go to 5, not to the nearest bound; e.g. 12 becomes 5.
        if (updateIntervalInSecIfNotReachable < 2 || updateIntervalInSecIfNotReachable > 10) {
            updateIntervalInSecIfNotReachable = 5;
        }

        // Values under 15 are raised to 15.
        if (timeOutInSec < 15) {
            timeOutInSec = 15;
        }

        // Any value under 4, including 3, becomes 3, so the result is either 3 or anything from 4
        // up.
        if (goodTimeInSec < 4) {
            goodTimeInSec = 3;
        }

        if (averageTimeInSec < 7) {
            averageTimeInSec = 7;
        }

        if (internetNotReachableCount <= 0) {
            internetNotReachableCount = 0;
        }

        // Only a missing list gets the defaults; an empty list from JSON stays empty, and then no
        // code counts as invalid.
        if (invalidStatusCodeList == null) {
            invalidStatusCodeList = Arrays.asList(
                    400,
                    401,
                    404,
                    408,
                    410,
                    444,
                    451,
                    502,
                    504
            );
        }
    }

    /**
     * For example, 404 is in the default list and returns true, while 200 returns false.
     */
    public boolean isHttpCodeInvalid(int responseCode) {
        return invalidStatusCodeList != null && invalidStatusCodeList.contains(responseCode);
    }

    public String getGoogleFirstUrlToPing() {
        return googleFirstUrlToPing;
    }

    public String getGoogleSecondUrlToPing() {
        return googleSecondUrlToPing;
    }

    public String getInhouseFirstUrlToPing() {
        return inHouseFirstUrlToPing;
    }

    public String getInhouseSecondUrlToPing() {
        return inHouseSecondUrlToPing;
    }

    public int getUpdateIntervalInSec() {
        return updateIntervalInSec;
    }

    public int getTimeOutInSec() {
        return timeOutInSec;
    }

    public int getGoodTimeInSec() {
        return goodTimeInSec;
    }

    public int getAverageTimeInSec() {
        return averageTimeInSec;
    }

    public boolean isShouldAvoidGoogleCheck() {
        return shouldAvoidGoogleCheck;
    }

    public int getInternetNotReachableCount() {
        return internetNotReachableCount;
    }

    public int getUpdateIntervalInSecIfNotReachable() {
        return updateIntervalInSecIfNotReachable;
    }

    public String getGameObjectName() {
        return gameObjectName;
    }

    public String getFunctionName() {
        return functionName;
    }

    @Override
    public String toString() {
        return "RGInternetCheckConfig{" +
                "googleFirstUrlToPing='" + googleFirstUrlToPing + '\'' +
                ", googleSecondUrlToPing='" + googleSecondUrlToPing + '\'' +
                ", inHouseFirstUrlToPing='" + inHouseFirstUrlToPing + '\'' +
                ", inHouseSecondUrlToPing='" + inHouseSecondUrlToPing + '\'' +
                ", updateIntervalInSec=" + updateIntervalInSec +
                ", updateIntervalInSecIfNotReachable=" + updateIntervalInSecIfNotReachable +
                ", timeOutInSec=" + timeOutInSec +
                ", goodTimeInSec=" + goodTimeInSec +
                ", averageTimeInSec=" + averageTimeInSec +
                ", internetNotReachableCount=" + internetNotReachableCount +
                ", shouldAvoidGoogleCheck=" + shouldAvoidGoogleCheck +
                ", invalidStatusCodeList=" + invalidStatusCodeList +
                ", isRequestForRetry=" + isRequestForRetry +
                ", gameObjectName='" + gameObjectName + '\'' +
                ", functionName='" + functionName + '\'' +
                '}';
    }
}
