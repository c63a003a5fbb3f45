/*
 * Keeps the push-notification plugin's state in shared preferences and connects Firebase token
 * registration, the registration server, Unity and the Android notification tray. registerForGCM
 * saves the enable flag, game id and server URL and creates the listener before registerForFCM
 * requests a token, and the token callback depends on all of these. When a token arrives, it is
 * stored and then sent both to the server as a GET query and to Unity. showNotification skips
 * messages already shown and stores each payload's JSON in the notification's extras. Other
 * methods manage received payloads saved under timestamp keys, several counters, and the
 * reschedule config that moves night notifications into a daytime window.
 */
package com.veldatro.plugins.pushnotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements PushNotificationListener so that one instance, created in registerForGCM, can receive
 * the token callback. Every other member is static.
 */
public class RGPushNotification implements PushNotificationListener, KeyConstants, RGDebugTags {
    /**
     * Key for the registration id in the separate "RGPushNotification" preferences file written by
     * storeRegId.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Null until registerForGCM runs. The FCM token callback calls it without a null check, so
     * registerForGCM must come before registerForFCM.
     */
    private static PushNotificationListener listener;
    /**
     * Overwritten by most entry points with the context they receive, so it holds whichever
     * context was passed last.
     */
    public static Context context;
    /**
     * App id from the most recent registerForGCM call. It stays null until then.
     */
    private static String appId;
    /**
     * Public hook that other classes can assign. Nothing in this class reads it.
     */
    public static OnNotificationActionListener notificationActionListener;
    
    /**
     * @param isEnable : true in case you want to enable the Push Notification service.
     * This method has to be called before calling registerForGCM(Context context, String appid, String gameid, String pushNotificationURL)
     * to enable the service, otherwise service is enabled by default.
     */
    public static void setPushNotificationState(Context context_, boolean isEnable) {
        // Saves the caller's context in the shared static field before logging and storing the
        // flag.
        context = context_;
        showLog("Setting push notification state: "+isEnable);
        // 1 = enabled, 2 = disabled
        Util.putIntInSharedPref(context, "rg_is_push_notification_enabled",
                isEnable ? 1
                        : 2);
    }
    
    /**
     * To check if PushNotification is enabled or not
     * @param context_
     * @return
     */
    public static boolean isNotificationEnabled(Context context_) {
        context = context_;
        // A stored value of 2 means disabled, and any other value counts as enabled. This includes
        // a key that was never written, so the service is on by default.
        return Util.getIntFromSharedPref(context, "rg_is_push_notification_enabled")
                != 2;
    }

    /**
     * Marks the service as enabled unless it was explicitly disabled.
     * @param context_
     */
    private static void SetNotificationState(Context context_) {
        context = context_;
        // Called from registerForGCM. It writes 1 again unless the user explicitly stored 2, so an
        // earlier disable survives every new registration.
        int state = Util.getIntFromSharedPref(context,"rg_is_push_notification_enabled");
        if(state == 2) {
            showLog("PushNotification is Disabled");
        }else{
            showLog("PushNotification is Enable");
            setPushNotificationState(context,true);                
        }
    }

    public static void setIsGameInBackground(Context context_,boolean isInBackground){
        context = context_;
        try {
            showLog("Set App in Background: " + isInBackground);
            // Stored as 1 or 0. isAppInBackground treats any value above 0 as background.
            Util.putIntInSharedPref(context, "rg_push_isAppInBackground", isInBackground ? 1 : 0);
        }catch (Exception e){
            showLog("Set App in Background: " + isInBackground + ", occurred Exception");
            // If writing the real flag fails, it makes one attempt to fall back to foreground (0).
            Util.putIntInSharedPref(context, "rg_push_isAppInBackground", 0);
        }
    }

    public static boolean isAppInBackground(Context context_){
        context = context_;
        try {
            int inBackground = Util.getIntFromSharedPref(context, "rg_push_isAppInBackground");
            showLog("Returning app state: " + inBackground);
            // A missing key or a read failure both give false, which means foreground.
            return inBackground > 0 ? true : false;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveNotificationConfigData(Context context_,String pnConfigData){
        // Stores the raw JSON string without checking it. getNotificationConfigData parses it and
        // fills in defaults later.
        Util.putStringInSharedPref(context_, "pn_config_data_rg_plugin", pnConfigData);
    }

    public static PNConfigData getNotificationConfigData(Context context_){
        // Never returns null. Missing or empty JSON gives a fresh PNConfigData, and every field
        // that is zero or negative is replaced by a default.
        String data = Util.getStringFromPref(context_, "pn_config_data_rg_plugin");
        PNConfigData configData = null;
        if(data!=null && !data.isEmpty()){
            configData = new Gson().fromJson(data,PNConfigData.class);
        }
        if(configData==null){
            configData = new PNConfigData();
        }
        // Defaults define the allowed window as 6:00 to 22:00, with a 10-minute gap between
        // rescheduled notifications. For example, a stored {"shouldAppearAfterInHours":0} ends up
        // as 6 / 22 / 10.
        if(configData.shouldAppearAfterInHours<=0){
            configData.shouldAppearAfterInHours = 6;
        }
        if(configData.shouldAppearBeforeInHours<=0){
            configData.shouldAppearBeforeInHours = 22;
        }
        if(configData.rescheduleTimeGapInMinutes<=0){
            configData.rescheduleTimeGapInMinutes = 10;
        }
        return  configData;
    }

    public static void updateNotificationConfigData(Context context_,String data){
        showLog("updateNotificationConfigData; "+ data);
        // Does the same write as saveNotificationConfigData, under the same key, but logs the data
        // first.
        Util.putStringInSharedPref(context_, "pn_config_data_rg_plugin", data);
    }



    /**
     * This method is to be called from client side Main Activity onCreate Method: as follows
     * RGPushNotification.registerForGCM(Context context, String appId, String gameId, String pushNotificationURL)
     *
     * @param context
     * @param appid
     * @param gameid
     * @param pushNotificationURL
     */
    public static String registerForGCM(final Context context, String appid, String gameid, String pushNotificationURL) {
        // Runs before anything else so the enable flag is in place before the token request
        // begins.
        SetNotificationState(context);
        RGPushNotification.context = context;
        // The listener has to exist before registerForFCM, because the asynchronous token callback
        // calls it.
        listener = new RGPushNotification();
        appId = appid;

        //Saving the GameId
        saveGameId(context,gameid);
        savePushNotificationURL(context,pushNotificationURL);

        registerForFCM(context);
        // Always returns an empty string. The real token arrives later through the callback and
        // can be read with getPushNotificationToken.
        return "";
    }

    public static void registerForFCM(final Context context){
        try{
            // Firebase is initialized on every call, before the token request, so
            // FirebaseMessaging.getInstance has an app to use.
            FirebaseApp.initializeApp(context);

            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                showLog("Using FCM for registration");
                // Checks by name before touching FirebaseMessaging, so a build without the
                // messaging library logs a message instead of failing here.
                if(Util.isClassExist("com.google.firebase.messaging.FirebaseMessaging")){
                    // Asynchronous. This method returns before the token exists, and the callback
                    // runs later.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult();
                                if (token != null) {
                                    // The token is stored first, so getPushNotificationToken
                                    // returns it even if the listener's network or Unity call
                                    // fails.
                                    Util.putStringInSharedPref(context, "rg_push_reg_token", token);
                                    listener.onRegistrationReceived(context, token);
                                }

                            } else {
                                showLog("Error in FCM registration, error: " + task.getException());
                            }
                        }
                    });
                }else{
                    showLog("Unable to find firebase class, com.google.firebase.messaging.FirebaseMessaging");
                }
            } else {
                // Without Play services, it asks the user to install or update them. This path
                // casts the context to Activity, so callers must pass an Activity here.
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable((Activity)context);
            }
        }catch (UnsatisfiedLinkError linkError){
            linkError.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }catch (NoClassDefFoundError error){
            error.printStackTrace();
        }catch (Error error){
            error.printStackTrace();
        }
    }

    /**
     * This method is called to unregister from the Google Server. If calling this method,
     * user has to again call RGPushNotification.registerForGCM(...) method
     * from the MainActivity file.
     * @param context
     */
    public static void unregisterFromGCM(final Context context) {
        GoogleCloudMessaging gcm;
        gcm = GoogleCloudMessaging.getInstance(context);
        try {
            gcm.unregister();
            // The listener is only set by registerForGCM; before that there is none to tell.
            if (listener != null) {
                listener.onUnregistrationReceived(context);
            }
        } catch (IOException e) {
            showErrorLog(e.getMessage());
        }

    }

    
    @Override
    public void onRegistrationReceived(Context context, String newRegistrationId) {
        RGPushNotification.context = context;
        showLog("new Registration Id " + newRegistrationId);
        sendRegIdToRelianceServer(context,newRegistrationId, getGameId(context),getPushNotificationURL(context));
        sendRegIdToUnity(newRegistrationId);
    }

   /**
     * Sends the registration id along with device details to the push notification server.
     *
     * @param regId
     */
    public static void sendRegIdToRelianceServer(Context context, String regId, String gameid, String pushNotificationURL) {
        // Device info
        if (regId != null && !regId.isEmpty()) {
            // The base URL is joined directly to the script name, so it must already end with a
            // path separator. Model, manufacturer and language are URI-encoded; the other values
            // are added as they are, e.g. a model "A B" becomes "&dev=A%20B".
            StringBuilder builder = new StringBuilder();
            builder.append(pushNotificationURL);
            builder.append("enterDetailsAndroid1.0.php");
            builder.append("?app=");
            builder.append(DeviceUtility.getAppVersionName(context));
            builder.append("&dev=");
            builder.append(Uri.encode(Build.MODEL));
            builder.append("&os=Android_v");
            // The SDK level is sent twice: once inside os (for example "Android_v33") and again as
            // sdk.
            builder.append(Build.VERSION.SDK_INT);
            builder.append("&reg=");
            builder.append(regId);
            builder.append("&imi=");
            builder.append(DeviceUtility.getAndroidId(context));
            builder.append("&manf=");
            builder.append(Uri.encode(Build.MANUFACTURER));
            builder.append("&sdk=");
            builder.append(Build.VERSION.SDK_INT);
            builder.append("&lan=");
            builder.append(Uri.encode(Locale.getDefault().getLanguage()));
            builder.append("&gid=");
            builder.append(gameid);
            // A fire-and-forget GET. This method never checks the server's answer.
            NetworkUtil.sendGetRequestToURL(builder.toString(), context);
        } else {
            // A null or empty token is only logged, so no request goes out.
            showErrorLog("Reg Id is null or empty");
        }
    }

    private static void sendRegIdToUnity(String regId){
        // A null token is normalized so Unity always receives a string, and an empty one means
        // registration failed.
        if(regId==null || regId.isEmpty()){
            regId = "";
        }
        UnityController.sendMessageToUnity("RGPluginManager", "OnPushNotificationRegistration", regId);
    }

    @Override
    public void onUnregistrationReceived(Context context) {
        showLog("Unregistered from GCM Successfully");
    }
    /**
     * This method is to show the  push notification in Drawer Tray of an Android Device.
     *
     * @param context
     * @param payload
     */
    public static void showNotification(Context context, PushNotificationData payload) {
        // Fills in default title, message and channel, skips duplicates, builds a local or remote
        // notification, then posts it under a fresh id.
        showLog("showNotification()->>Using new RGPushNotificationPayload method");
        try {
            if(payload.title==null || payload.title.isEmpty()){
                // Defaults are written back into the caller's payload object, so the caller sees
                // them afterward.
                payload.title = "1 New Message";
            }
            if(payload.message==null || payload.message.isEmpty()){
                payload.message = DeviceUtility.getApplicationName();
            }
            if(payload.channelName==null || payload.channelName.isEmpty()) {
                payload.channelName = "VeldaTro";
            }
            //checking for same PN in Notifications tray
            if(isNotificationAlreadyExist(context, payload)) {
                showLog("Push Notifications is Already Exists in Notification Tray, so exiting");
                return;
            }

            // Get a reference to the NotificationManager:
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager == null){
                showLog("RGPushNotification.showNotification()->>Notification Manager is Null");
                return;
            }
            showLog("RGPushNotification.showNotification()->>"+payload.toString());
            Notification notification;
            if(payload.isLocalNotification) {
                notification = RGNotificationBuilder.getLocalNotification(context, payload);
            }else{
                notification = RGNotificationBuilder.getRemoteNotification(context, payload);
            }
            if (notification == null) {
                showErrorLog("Notification is Null");
                return;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The whole payload is stored as JSON in the extras under "message".
                // isNotificationAlreadyExist reads that key back when checking for duplicates.
                notification.extras.putString("message", payload.toJsonString());

            }
            // Each notification gets a new persistent id, so a new one never replaces an earlier
            // one in the tray.
            notificationManager.notify(generateNotificationId(context), notification);
        } catch (Exception ex) {
            // Any failure, including one from the builder, is logged, and no notification is
            // posted.
            showErrorLog(ex.getMessage());
        }
    }


    /**
     * Writes to the private "RGPushNotification" file instead of the file the Util helpers use. It
     * stores the token with the app version code and name.
     */
    private static void storeRegId(final Context context, String regId) {
        int appVersion = DeviceUtility.getAppVersionCode(context);
        showLog("Saving reg Id on App version: " + appVersion);
        final SharedPreferences prefs = getSharedPref(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putString("PROPERTY_APP_VERSION_NAME", DeviceUtility.getApplicationName(context));
        editor.apply();
        showLog("Saved New Reg Id successfully");
    }

    public static void clearNotifications(Context context){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // After clearing the tray, both counters are reset. Resetting the night count makes
            // the next night reschedule start again at minute 0.
            notificationManager.cancelAll();
        }
        resetRemoteNotiCount(context);
        setNightNotificationCount(context,0);
    }

    public static void resetRemoteNotiCount(Context context){
        Util.putIntInSharedPref(context,"rg_notification_count_remote",0);
    }

    /**
     * @param context
     * @return Shared Preference for storing Reg Id
     */
    private static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences("RGPushNotification",Context.MODE_PRIVATE);
    }

    private static void saveGameId(Context context, String gameId){
        Util.putStringInSharedPref(context, "rg_game_id", gameId);
    }

    private static void savePushNotificationURL(Context context,String url){
        Util.putStringInSharedPref(context,"rg_push_url",url);
    }

    public static String getGameId(Context context){
        return  Util.getStringFromPref(context, "rg_game_id");
    }

    public static String getPushNotificationURL(Context context){
        return Util.getStringFromPref(context,"rg_push_url");
    }

    /**
     * Reads the payload JSON from the bundle's "message" extra and delegates to the string
     * version.
     */
    private static boolean shouldDelayNotification(Bundle extras){
        return shouldDelayNotification(extras.getString("message"));
    }

    public static boolean shouldDelayNotification(String payLoad){
        String message = payLoad;
        // Returns true only when the JSON has a positive "displayTime". For example, "3600" gives
        // true, and "0" or a missing key gives false. A non-numeric value makes Long.parseLong
        // throw.
        JSONObject msgObject = Util.getJsonObject(message);
        if(msgObject == null){
            showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
            return false;
        }
        message = Util.getStringFromJson(msgObject, "displayTime");
        long displayTime = 0;
        if(message!=null && !message.isEmpty()) {
            displayTime = Long.parseLong(message);
        }
        return displayTime > 0 ? true : false;
    }


    /**
     * Moves a time into the configured daytime window. Within the window, the time is returned as
     * it is and the night count is set to 1.
     */
    public static long getTimeToRescheduledNightNotification(Context context,long currentTimeInMillis){
        PNConfigData data = RGPushNotification.getNotificationConfigData(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeInMillis);
        if(data == null){
            return calendar.getTimeInMillis();
        }
        showLog("PNConfigData: "+ data.toString());
        // At or after the end hour, it jumps to the start hour the next day. For example, at 23:40
        // with 22/6 it adds 24-23+6=7 hours, giving 06:40.
        if(calendar.get(Calendar.HOUR_OF_DAY) >= data.shouldAppearBeforeInHours){
            calendar.add(Calendar.HOUR,(24-calendar.get(Calendar.HOUR_OF_DAY) + data.shouldAppearAfterInHours));  
        }else if(calendar.get(Calendar.HOUR_OF_DAY) >= data.shouldAppearAfterInHours) {
            setNightNotificationCount(context,1);
            return  calendar.getTimeInMillis();
        }else{
            // Before the start hour it moves forward to the start hour the same day. For example,
            // at 03:15 with start 6 it adds 3 hours, giving 06:15.
            calendar.add(Calendar.HOUR,(data.shouldAppearAfterInHours - calendar.get(Calendar.HOUR_OF_DAY)));
        }

        // Minutes are replaced by count × gap. This spaces rescheduled notifications apart: with a
        // 10-minute gap, counts 0, 1, 2 give 06:00, 06:10, 06:20, and each call increments the
        // count.
        calendar.set(Calendar.MINUTE,(getNightNotificationCount(context)*data.rescheduleTimeGapInMinutes));
        setNightNotificationCount(context,getNightNotificationCount(context)+1);
        return calendar.getTimeInMillis();
    }

    public static boolean isFCMAvailable(){
        try{
            // Class.forName also initializes the class if it is found.
            Class.forName("com.google.firebase.FirebaseApp");
            return true;
        }catch (ClassNotFoundException classNotFoundException){
            showLog("FCM is not available");
            return false;
        }
    }

    public static boolean isClassAvailable(String className){
        try{
            Class.forName(className);
            return true;
        }catch (ClassNotFoundException classNotFoundException){
            showLog(className+" is not available");
            return false;
        }
    }

    public static String getApplicationId() {
        return appId;
    }

    public static void showLog(String msg) {
        // Debug logs appear only when the plugin's debug flag is set. Error logs from showErrorLog
        // are always written.
        if (RGPluginsLog.isDebug)
            Log.d("RG_PushNotification->", "RG_PushNotification->" + msg);
    }

    public static void showErrorLog(String msg) {
            Log.e("RG_PushNotification->", "RG_PushNotification->" + msg);
    }

    public static int generateNotificationId(Context context){
        // Reads, increments and saves the counter in one pass, so each call returns the previous
        // stored value plus one.
        int id = Util.getIntFromSharedPref(context,"rg_notification_id_plugin");
        id++;
        Util.putIntInSharedPref(context,"rg_notification_id_plugin",id);
        return id;
    }
    private static void clearNotificationMsgFromPref(Context context){
        // Clears the "rg_notification_msg_data" file, which is a different file from the one the
        // payload methods below use.
        context.getSharedPreferences("rg_notification_msg_data", Context.MODE_PRIVATE).edit().clear().apply();
    }


    public static int getNotificationCount(Context context){
        // Each call first adds one to the stored remote count and saves it, then returns the new
        // value.
        increaseNotificationCount(context);
        return Util.getIntFromSharedPref(context,"rg_notification_count_remote");
    }

    private static void increaseNotificationCount(Context context){
        int count  = Util.getIntFromSharedPref(context,"rg_notification_count_remote");
        Util.putIntInSharedPref(context,"rg_notification_count_remote",count+1);
    }

    private static void decreaseNotificationCount(Context context){
        int count  = Util.getIntFromSharedPref(context,"rg_notification_count_remote");
        Util.putIntInSharedPref(context,"rg_notification_count_remote",count-1);
    }

    /**
     * Counts how many notifications have been pushed into the same morning slot. It is used by
     * getTimeToRescheduledNightNotification and reset by clearNotifications.
     */
    public static int getNightNotificationCount(Context context){
        return Util.getIntFromSharedPref(context,"rg_night_notification_count");
    }

    private static void setNightNotificationCount(Context context,int count){
        Util.putIntInSharedPref(context,"rg_night_notification_count",count);
    }

    public static void deleteNotificationMessageFromPref(Context context,String message) {
        // Scans the stored payloads and removes every entry whose "message" field matches,
        // ignoring case.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);
        // get all of the entries from the shared preferences
        Map<String, ?> allEntries = sharedPreferences.getAll();
        // now loop through all of the entries and get the message values
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String msgData = entry.getValue().toString();
            JSONObject msgObject = Util.getJsonObject(msgData);
            String msg = Util.getStringFromJson(msgObject, "message");
            if(msg.equalsIgnoreCase(message)){
                sharedPreferences.edit().remove(entry.getKey()).apply();
                RGPluginsLog.d("deleted msg from Pref, Msg: "+ msg);
                // The remote count goes down by one for each deleted entry.
                decreaseNotificationCount(context);
            }
        }
    }


    public static boolean isNotificationAlreadyExist(Context context,PushNotificationData payload){
        // Duplicates are matched on message text only. Title, url and pnid are ignored.
        return isNotificationAlreadyExist(context,payload.message);
    }

    public static boolean isNotificationAlreadyExist(Context context,String message){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null){
            return false;
        }
        // Active notifications can only be listed from Android M on, so older versions always
        // report no duplicate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] barNotifications = notificationManager.getActiveNotifications();
            if(barNotifications != null){
                for (StatusBarNotification notification : barNotifications){
                    try {
                        // Reads back the JSON that showNotification put under "message".
                        // Notifications without it fail to parse, the catch skips them, and the
                        // loop moves to the next one.
                        String oldMsgData = notification.getNotification().extras.getString("message");
                        PushNotificationData data = PushNotificationData.parsePushData(oldMsgData);
                        if(data!=null && data.message.equalsIgnoreCase(message))
                            return true;
                    }catch (Exception e){
                        if (RGPluginsLog.isDebug) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void setIsGameOpenedFromPush(Context context,int pnid){
        List<PushNotificationData> unOpenedQueue = new ArrayList<>();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);
        // get all of the entries from the shared preferences
        Map<String, ?> allEntries = sharedPreferences.getAll();
        // now loop through all of the entries and get the message values
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String oldMsgData = entry.getValue().toString();
            PushNotificationData data = PushNotificationData.parsePushData(oldMsgData);
            if(data!=null && data.pnid == pnid) {
                showLog("setIsGameOpenedFromPush()->>found pnid: "+pnid);
                data.isOpenedFromPush = true;
                data.isPushMsgClicked = true;
                // Saved back under the original timestamp key, so the entry is updated in place
                // instead of being added again.
                savePushPayloadInPref(context,data.toJsonString(),entry.getKey());
                break;
            }
        }
        showLog("setIsGameOpenedFromPush(0->>End: "+pnid);
    }

    private static void savePushPayloadInPref(Context context,String pushMessageData,String key){
        context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE).edit().putString(key,pushMessageData).apply();
    }
    
    public static void savePushPayloadInPref(Context context,String pushMessageData){
        // Entries are keyed by the current time in milliseconds, so two saves in the same
        // millisecond share a key and the second one overwrites the first.
        String key = Long.toString(System.currentTimeMillis());
        context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE).edit().putString(key,pushMessageData).apply();
    }

    public static String getSavedPushPayloadData(Context context){
        List<PushNotificationData> unOpenedQueue = new ArrayList<>();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);
        // get all of the entries from the shared preferences
        Map<String, ?> allEntries = sharedPreferences.getAll();
        // now loop through all of the entries and get the message values
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Drains the store. It parses every payload, skips those that fail to parse, and
            // clears the file before returning the list.
            String oldMsgData = entry.getValue().toString();
            PushNotificationData data = PushNotificationData.parsePushData(oldMsgData);
            if (data != null) {
                unOpenedQueue.add(PushNotificationData.parsePushData(data.toJsonString()));
            }
        }
        clearSavedPushPayloadData(context);
        // Returns a Gson JSON array. When nothing is stored the result is "[]".
        return new Gson().toJson(unOpenedQueue);
    }

    public static void clearSavedPushPayloadData(Context context){
        try {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);
            sharedPreferences.edit().clear().apply();
        }catch (Exception e){
            showErrorLog(e.getMessage());
        }
    }

    public static String createAndRegisterNotificationChannel(Context context,String channelName){
        // The channel id always combines the given name and the app's bundle id, for example
        // "VeldaTro_" plus that id. The id is returned even on versions below O, where no channel
        // is created.
        String completeChannelId = channelName + "_" + DeviceUtility.getBundleIdentifier(context);
        try {
            int importance_value;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                importance_value = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(completeChannelId, channelName, importance_value);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // The pattern alternates between off and on durations in milliseconds, starting
                // with a 100 ms delay.
                mChannel.setVibrationPattern(
                        new long[]{100,200,300,400,500,400,300,200,400}
                );
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
        }catch (Exception e){
             e.printStackTrace();
        }
        // Returned even if creating the channel threw an exception, so callers always get an id.
        return completeChannelId;
    }

    public static String getPushNotificationToken(Context context){
        String token = Util.getStringFromPref(context,"rg_push_reg_token");
        // An empty string means no token has arrived yet, or the FCM callback has not stored one.
        if(token == null)
            token = "";
        return token;
    }
}
