package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * This class depicts the Phone details at runtime while being installed on a particular phone
 */
public class DeviceUtility {
    /**
     * Stores the android id of the currently installed device. If it's not available(which is very rare as android
     * id is generated on very first boot UP) The value is "null"
     */
    private static String sAndroidId = "null";

    /**
     * Advertiser Id
     */
    private static volatile String advertiserId = null;

    /**
     * Vendor ID
     */
    private static String vendorId = null;
    /**
     * The request code is passed to the Play Services error dialog so a resolution result can be
     * matched in onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Stores MD5 hash of android id of the currently installed device. If it's not available or not yet calculated. The
     * value is "null"
     */
    private static String sAndroidIdMD5 = "null";

    /**
     * Stores ODIN- Open Device Identification Number. If it's not available or not yet calculated. The value is "null"
     */
    private static String sOdin1 = "null";

    /**
     * Stores MAC id of device. If it's not available or not yet calculated. The value is "null"
     */
    private static String sMacId = "null";

    /**
     * Stores SHA1 hash of MAC id of device. If it's not available or not yet calculated. The value is "null"
     */
    private static String sMacIdSha1 = "null";

    /**
     * Stores manufacturer of device. If it's not available or not yet calculated. The value is "null"
     */
    private static String sDeviceManufacturer = "null";

    /**
     * Stores model of device. If it's not available or not yet calculated. The value is "null"
     */
    private static String sDeviceModel = "null";


    /**
     * Stores version name of the application. If it's not available or not yet calculated. The value is "null"
     */

    private static String sBuildVersion = "null";


    /**
     * Defaults to false until the advertising id lookup finishes, so isIDFATrackingAllowed reports
     * true before then.
     */
    private static volatile boolean isLimitAdTrackingEnabled = false;

    /**
     * Function to return androidId if available.
     *
     * @return: androidId
     * @see: getAndroidId(Context mContext)
     */

    public static String getAndroidId(Context mContext) {
        // The string "null" is the not-yet-fetched sentinel. A failed lookup leaves it in place so
        // the next call retries.
        if (sAndroidId == null || sAndroidId.equals("null")) {
            try {
                sAndroidId = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Falls back to Settings.System only when Secure returns null. If both return
                // null, the field stays null and is retried on later calls.
                if (sAndroidId == null)

                {
                    sAndroidId = Settings.System.getString(mContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                }
            } catch (Exception e) {
                Log.e("Mac Address", e.getMessage());
                Log.w("DeviceUtility", "Could not fetch android id");
            }
        }

        return sAndroidId;
    }

    /**
     * Function to return androidId
     *
     * @return : AndroidId
     */
    public static String getAndroidId() {
        return getAndroidId(Util.context);
    }

    /**
     * Function to get the advertiser id of the device
     *
     * @param mContext: context of current activity
     * @return : advertiserId
     * @see getAdvertiserId(Context mContext)
     */
    public static String getAdvertiserId(Context mContext) {
        // The first call starts a background lookup and returns null immediately. Later calls
        // return the id once the thread has stored it.
        if (advertiserId == null) {
            determineAdvertiserId(mContext);
        }

        return advertiserId;
    }

    /**
     * Function to get the Vendor id of the device
     *
     * @param mContext: context of current Activity
     * @return : vendorId
     * @see getVendorId(Context mContext)
     */
    public static String getVendorId(Context mContext) {
        // As with the advertiser id, the first call returns null and the AppSet id appears only
        // after the async success callback. A failed task leaves it null, so it is retried on the
        // next call.
        if (vendorId == null) {
            determineVendorId(mContext);
        }

        return vendorId;
    }

    /**
     * Function to get the status of limit ad tracking.
     *
     * @return : status of limit ad tracking.
     */
    public static boolean isIDFATrackingAllowed() {
        return !isLimitAdTrackingEnabled;
    }


    /**
     * Function to return advertisertrackingid
     *
     * @return : advertisertrackingid
     */
    public static String getAdvertiserId() {
        return getAdvertiserId(Util.context);
    }

    /**
     * Function to return vendortrackingid
     *
     * @return : vendortrackingid
     */

    public static String getVendorId() {
        return getVendorId(Util.context);
    }


    /**
     * Function to get the AppVersionName
     *
     * @return : versionname
     */

    public static String getAppVersionName() {
        return getAppVersionName(Util.context);
    }

    /**
     * Function to get the AppVersionName
     *
     * @param mContext: context of current activity
     * @return : versionname
     */

    public static String getAppVersionName(Context mContext) {
        // Returns the string "null" when the package is not found, matching the sentinel used by
        // the other fields.
        String versionName = "null";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Util.showErrorLog(e.getMessage());
        }
        return versionName;

    }

    /**
     * Function to get the AppVersionCode
     *
     * @return : versionCode
     */

    public static int getAppVersionCode() {
        return getAppVersionCode(Util.context);
    }

    /**
     * Function to get the AppVersionCode
     *
     * @param mContext: context of current activity
     * @return : versionCode
     */
    public static int getAppVersionCode(Context mContext) {
        // Integer.MIN_VALUE marks a failed lookup, since a real versionCode is never negative.
        int versionCode = Integer.MIN_VALUE;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Util.showErrorLog(e.getMessage());
        }
        return versionCode;
    }


    /**
     * Function to return the MD5 hash of android id.
     *
     * @return : md5HashofAndroidId
     */
    public static String getAndroidIdMD5() {
        return getAndroidIdMD5(Util.context);
    }

    /**
     * Function to return the MD5 hash of android id.
     *
     * @param mContext :context of current activity
     * @return : md5HashofAndroidId
     */

    public static String getAndroidIdMD5(Context mContext) {
        if (sAndroidIdMD5 == null || sAndroidIdMD5.equals("null")) {

            try {
                // If the android id is null, getBytes throws inside the try and the hash stays
                // "null".
                String androidId = getAndroidId(mContext);

                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(androidId.getBytes());
                byte[] messageDigest = digest.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigest.length; i++) {
                    // Adding 0x100 and dropping the first character zero-pads each byte to two hex
                    // digits. For example, 0x0A becomes "10a" and then "0a", so the digest is
                    // always 32 characters.
                    hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
                }
                sAndroidIdMD5 = hexString.toString();
            } catch (Exception e) {
                Log.w("DeviceUtility", "Error while creating MD5 hash of android id");
            }

        }

        return sAndroidIdMD5;
    }

    /**
     * Function to get the Open Device Identification Number
     *
     * @return: ODIN
     * @see: getODIN1()
     */
    public static String getODIN1() {
        // The ODIN and MAC fields are only read here and keep their "null" default.
        return sOdin1;
    }

    /**
     * Function to get the MAC id
     *
     * @return : Mac id
     * @see : getMACId()
     */
    public static String getMACId() {
        return sMacId;
    }

    /**
     * Function to get the SHA1 hash of the MAC id
     *
     * @return : SHA1 hash of Mac id
     * @see : getMACId()
     */
    public static String getMACIdSHA1() {
        return sMacIdSha1;
    }

    /**
     * Retrieve the manufacturer of the android phone from build
     *
     * @return : Device Manufacturer
     */
    public static String getDeviceManufacturer() {
        if (sDeviceManufacturer == null || sDeviceManufacturer.equals("null")) {
            try {
                sDeviceManufacturer = Build.MANUFACTURER;
            } catch (Exception e) {
                Log.w("DeviceUtility", "Error while retrieving device manufacturer");
            }
        }
        return sDeviceManufacturer;
    }


    /**
     * Retrieve the android phone API levels from build
     *
     * @return : Device Api levels
     */
    public static int getDeviceAPILevel() {
        // -1 marks a failed read. Real SDK levels are positive.
        int sdkVersion = -1;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            Log.w("DeviceUtility", "Error while retrieving device API level");
        }
        return sdkVersion;
    }

    /**
     * Retrieve the android phone API levels from build
     *
     * @return : Device Api levels
     */
    public static String getDeviceAPILevelString() {
        String sdkVersion = "-1";
        try {
            sdkVersion = Build.VERSION.SDK_INT + "";
        } catch (Exception e) {
            Log.w("DeviceUtility", "Error while retrieving device API level");
        }
        return sdkVersion;
    }

    /**
     * Retrieve the model of the android phone from build
     *
     * @return : Device model
     */
    public static String getDeviceModel() {
        if (sDeviceModel == null || sDeviceModel.equals("null")) {
            try {
                sDeviceModel = Build.MODEL;

            } catch (Exception e) {
                Log.w("DeviceUtility", "Error while retrieving device model");
            }
        }
        return sDeviceModel;
    }


    /**
     * Retrieve the application's version name
     *
     * @return : Version name
     */
    public static String getBuildVersion() {
        return getBuildVersion(Util.context);
    }

    /**
     * Retrieve the application's version name
     *
     * @param mContext: context of current activity
     * @return : Version name
     */

    public static String getBuildVersion(Context mContext) {
        if (sBuildVersion == null || sBuildVersion.equals("null")) {
            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                sBuildVersion = pInfo.versionName;
            } catch (Exception e) {
                Log.w("DeviceUtility", "Error while retrieving Build Version");
            }
        }

        return sBuildVersion;
    }

    /**
     * Function to get package name
     *
     * @return: package name
     */
    public static String getBundleIdentifier() {
        return getBundleIdentifier(Util.context);
    }

    /**
     * Function to get package name
     *
     * @param mContext: context of current activity
     * @return: package name
     */
    public static String getBundleIdentifier(Context mContext) {
        String packageName = "";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packageName = pInfo.packageName;
        } catch (Exception e) {

            Log.w("DeviceUtility", "Error while retrieving package Name");
        }
        return (packageName);
    }


    /**
     * Function to get the Application name
     *
     * @return: Application name
     */
    public static String getApplicationName() {
        return getApplicationName(Util.context);
    }

    /**
     * Function to get the Application name
     *
     * @param mContext: context of current activity
     * @return: Application name
     */

    public static String getApplicationName(Context mContext) {
        String applicationName;
        try {
            // The label is read from its string resource. An app whose label has no resource id
            // (labelRes 0) makes getString throw, and the result is "".
            int labelResId = mContext.getApplicationInfo().labelRes;
            applicationName = mContext.getString(labelResId);

        } catch (Exception e) {
            Log.w("DeviceUtility", "Error while retrieving package Name");
            applicationName = "";
        }
        return (applicationName);
    }


    /**
     * Function to get the locale language of device ex: "en" for english
     */
    public static String getDeviceLanguage() {
        String language;
        try {
            Locale current = Locale.getDefault();
            language = current.getLanguage();
        } catch (Exception e) {
            language = "";
        }
        return language;
    }

    /**
     * This function returns the primary android systems CPU_ABI
     * e.g. "armeabi-v7a"
     */
    public static String getCPU_ABI1() {
        String cpuAbi;
        try {
            cpuAbi = Build.CPU_ABI;
        } catch (Exception e) {
            cpuAbi = "";
        }
        return cpuAbi;
    }

    /**
     * This function returns the secondary android systems CPU_ABI
     * or returns "" if there is no secondary CPU_ABI for this system.
     * e.g. "armeabi"
     */
    public static String getCPU_ABI2() {
        String cpuAbi2;
        try {
            // Build.CPU_ABI2 is empty on devices with no secondary ABI.
            cpuAbi2 = Build.CPU_ABI2;
        } catch (Exception e) {
            cpuAbi2 = "";
        }
        return cpuAbi2;
    }


    /**
     * This function returns the whole CPU info
     */

    public static String getCPUInfo() {
        StringBuffer sb = new StringBuffer();
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(
                        new FileReader(new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                br.close();
            } catch (IOException e) {
                Log.d("RG_Plugins", "RG_Plugins: Cannot read CPU info");
            }
        }
        // The entire cpuinfo text is also printed to stdout on every call.
        System.out.println("sb.toString()>>" + sb.toString());
        return sb.toString();
    }

    /**
     * Determine Advertiser Id of the device
     *
     * @param context: ApplicationContext
     */
    private static void determineAdvertiserId(final Context context) {

        // AdvertisingIdClient blocks and must not run on the main thread, so the lookup runs on
        // its own thread. The result is written to volatile static fields, the flag before the id.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Error e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (adInfo != null) {
                    isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    advertiserId = adInfo.getId();
                }
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Determine Vendor Id
     *
     * @param context application context
     */

    private static void determineVendorId(Context context) {

        AppSet.getClient(context).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {

            @Override
            public void onSuccess(AppSetIdInfo vendorIdInfo) {
                vendorId = vendorIdInfo.getId();

            }

        });
    }

    /**
     * Check if google play services needs to be be installed or activated
     *
     * @param context : ApplicationContext
     */

    public static boolean checkPlayServices(Context context) {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Returns false whenever Play Services is unavailable. When the user can fix it, a dialog
        // is shown, which requires the context to be an Activity.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog((Activity) context, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Util.showErrorLog("Play Services Not Present");
            }
            return false;
        }
        return true;
    }

    /**
     * Check whether network connectivity is present or not
     *
     * @return true if network connectivity is present and false if not
     */
    public static String isNetworkConnected() {
        // Returns "true" or "false" as a string, not a boolean.
        return isNetworkConnected(Util.context);

    }

    /**
     * Check whether network connectivity is present or not
     *
     * @param mContext: context of current activity
     * @return true if network connectivity is present and false if not
     */

    public static String isNetworkConnected(Context mContext) {
        return Util.isNetworkConnected(mContext) ? "true" : "false";
    }

    /**
     * Function to get the API level of device ex: "19" for KitKat
     */

    public static String getAPILevel() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Determines whether the device supports Amazon Device Messaging
     *
     * @return true, if ADM is supported.
     */
    public static boolean isADMAvailable() {

        try {
            // Detection depends only on whether the ADM class is loadable from the app's class
            // path.
            Class.forName("com.amazon.device.messaging.ADM");
        } catch (Exception e) {
            Util.showErrorLog("This is not Amazon Device");
            return false;
        }

        return true;

    }

    /**
     * Function to find the data directory of the application.
     *
     * @return: Data Directory of particular Application
     */
    public static String getAppDataDir() {
        return getAppDataDir(Util.context);
    }

    /**
     * Function to find the data directory of the application.
     *
     * @param mContext: context of current activity
     * @return: Data Directory of particular Application
     */
    public static String getAppDataDir(Context mContext) {
        String dataDir = "";
        // Returns "" when there is no ApplicationInfo.
        if (mContext.getApplicationInfo() != null) {
            dataDir = mContext.getApplicationInfo().dataDir;
        }
        return dataDir;
    }

}
