package com.veldatro.plugins.cpputils;

import android.content.Context;

import com.veldatro.plugins.utilities.CryptographyUtils;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

/**
 * Static bridge from Java to the native rgplugins library; every native method below needs that
 * library loaded by initializeRGPlugins first.
 */
public class RGPluginsAndroid {

    // Rg Plugin Native methods (librgplugins.so)
    private static native void initializeRGPluginsManager(String gameIdAndroid);
    private static native void initializeRGA(String gameIdAndroid, String urlToCheckRGA, String urlToSendRGA);
    private static native void initializeGameBalancingPlugin(String gameIdAndroid, String urlToCheckNowRGA, String gameBalancingData);
    private static native String sendRGAEventNative(String eventName, String rgaEvent);
    private static native String getBalancingFilePath(String localPath);
    private static native String getVariableValue(String variableName);

    /**
     * Loads the library before anything else, because any native call made before
     * System.loadLibrary throws UnsatisfiedLinkError.
     */
    public static void initializeRGPlugins(Context context)
    {
        // Load Library
        System.loadLibrary("rgplugins");

        // Set Context globally
        Util.setContext(context);

        // Initialize
        initializeRGPluginsManager(RGPluginsConfig.GetInstance(context).getGameIdAndroid());
    }

    /**
     * Same as the config-based overload but takes the game id from the caller instead of the asset
     * config.
     */
    public static void initializeRGPlugins(Context context, String gameId)
    {
        // Load Library
        System.loadLibrary("rgplugins");

        // Set Context globally
        Util.setContext(context);

        // Initialize
        initializeRGPluginsManager(gameId);
    }

    /**
     * The context parameter is not used here; the overloads below use it only to read config
     * values.
     */
    public static void initializeRGAalytics(Context context, String gameId, String urlToCheckRGA, String urlToSendRGA)
    {
        initializeRGA(gameId, urlToCheckRGA, urlToSendRGA);
    }

    public static void initializeRGAalytics(Context context, String gameId, String urlToCheckRGA)
    {
        // Takes the send URL from the fixed default in RGPluginsConfig rather than from the asset
        // config.
        initializeRGA(gameId, urlToCheckRGA, RGPluginsConfig.getDefaultUrlToSendRGA());
    }

    public static void initializeRGAalytics(Context context, String gameId)
    {
        initializeRGA(gameId, RGPluginsConfig.GetInstance(context).getRgaCheckUrl(), RGPluginsConfig.getDefaultUrlToSendRGA());
    }

    public static void initializeRGAalytics(Context context)
    {
        // GetInstance returns null when the config asset can't be read, and this line then throws
        // a NullPointerException.
        initializeRGA(RGPluginsConfig.GetInstance(context).getGameIdAndroid(), RGPluginsConfig.GetInstance(context).getRgaCheckUrl(), RGPluginsConfig.getDefaultUrlToSendRGA());
    }

    public static void initializeGameBalancing(Context context)
    {
        initializeGameBalancing(context, RGPluginsConfig.GetInstance(context).getGameIdAndroid(), RGPluginsConfig.GetInstance(context).getGameVariableApiUrl());
    }

    public static void initializeGameBalancing(Context context, String gameId)
    {
        initializeGameBalancing(context, gameId, RGPluginsConfig.GetInstance(context).getGameVariableApiUrl());
    }

    /**
     * Passes the bundled default balancing JSON to the native plugin so it has data before any
     * remote check.
     */
    public static void initializeGameBalancing(Context context, String gameId, String urlToCheckNowGameBalancing)
    {
            // Read Json Data from assets
            String gameBalancingJsonData = Util.readFileFromAsset(context, "rgplugins_data/rg_game_balancing_config.txt");

            // Fall back to empty data if the default file is missing
            if(gameBalancingJsonData == null || gameBalancingJsonData.isEmpty())
            {
                RGPluginsLog.importantLog("initializeGameBalancing->>Game Balancing default json data file not found");
                // Null is turned into an empty string so the native side always gets a non-null
                // string.
                gameBalancingJsonData = "";
            }
            initializeGameBalancingPlugin(gameId, urlToCheckNowGameBalancing, gameBalancingJsonData);
    }

    /**
     * Only the event name and event string reach the native side; the currency and balance
     * arguments are dropped.
     */
    public static void sendRGAEvent(String eventName, String eventString, String currencyType, String currencyAmount, String accountBalance)
    {
        sendRGAEventNative(eventName, eventString);
    }

    /**
     * Returns whatever the native layer holds for this name; the Java side adds nothing.
     */
    public static String getGameVariableValue(String variableName)
    {
        return getVariableValue(variableName);
    }

    /*
    * This method does two things
    * 1. Get the local file path
    * 2. Returns data of the local file or if not found the asset file thereby providing the fallback mechanism
    * */
    public static String getGameBalancingFileData(Context context, String balancingFileName, boolean isAssetFileEncrypted)
    {
        String gameBalancingFileData;

        // The native side returns the full path of a locally stored copy, or null or empty when
        // there is none.
        String fullPathOfLocalFile = getBalancingFilePath(balancingFileName);

        // if the local file path exists, decrypt and return its data
        if(fullPathOfLocalFile != null && !fullPathOfLocalFile.isEmpty())
        {
            // A local copy is always decrypted, whatever isAssetFileEncrypted says.
            String encryptedData = Util.readFile(fullPathOfLocalFile);
            gameBalancingFileData = CryptographyUtils.decryptDataPKCS5Padding(encryptedData, "YOUR_AES_KEY", "YOUR_AES_IV");
        }
        else // if the local file not found, read the data from the asset folder and decrypt it if needed
        {
            // The asset copy is looked up under rgplugins_data/game_balancing/ using the same file
            // name.
            gameBalancingFileData = Util.readFileFromAsset(context, "rgplugins_data/game_balancing/" + balancingFileName);
            if(isAssetFileEncrypted)
                gameBalancingFileData = CryptographyUtils.decryptDataPKCS5Padding(gameBalancingFileData, "YOUR_AES_KEY", "YOUR_AES_IV");
        }

        // Returning either the local file data or asset file data
        return gameBalancingFileData;
    }

}
