/*
 * Builds and caches one static map of PermissionInfo entries, either from a JSON list handed in
 * from Unity or from required and optional lists in the app's meta-data, keeping only permissions
 * the manifest requests. Entry points attach a headless fragment to the Activity's content view
 * that runs the dialogs and requests, and that fragment calls back here to check required grants
 * and to send Unity the launch message. Because the map is cached in a static field, the Unity
 * list must be set before the map is first built, and every Context passed in must be an Activity.
 */
package com.veldatro.plugins.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.UnityController;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionManager {

    private static final String KEY_OPTIONAL_PERMISSIONS = "rg_permissions_optional";
    private static final String KEY_REQUIRED_PERMISSIONS = "rg_permissions_required";
    /**
     * Built lazily on first use and never rebuilt, so later changes to the meta-data or to
     * permissionsToAskList do not affect it.
     */
    private static HashMap<String, PermissionInfo> permissionsMap=null;
    private static ArrayList<String> permissionsToAskList = null;
    /**
     * Read by PermissionOnStartFragment to decide whether permanently denied or optional
     * permissions may let the game start.
     */
    static boolean askOnlyOptionalPermissions;


    /**
     * check required permission permission are given or not
     */
    public static boolean isAllRequiredPermissionsGranted(Context context) {
        // Below API 23 the loop is skipped entirely, so no map is built on those devices.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            //Permission is automatically granted on sdk<23 upon installation
            return true;
        }
        if(permissionsMap==null) {
            permissionsMap = getPermissionsMap(context);
        }
        if(permissionsMap==null){
            printLog("Permission Map is Null, So cannot check Permissions");
            return true;
        }
        // Returns false at the first required, ungranted entry; an empty map or one with only
        // optional entries gives true.
        for (PermissionInfo permissionInfo : permissionsMap.values()) {
            if (permissionInfo.isRequired() && !isPermissionGranted(context, permissionInfo.getName())) {
                // WRITE_EXTERNAL_STORAGE is the one required permission ignored here, and only on
                // API 25 (N_MR1) or later.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && permissionInfo.isRequired() && permissionInfo.getName().equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    //For API >=25 we dont need WRITE_EXTERNAL_STORAGE permission
                    printLog("Will not ask Write external Storage permission, device API is >= 25");
                }else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Ask for only optional permissions
     */
    public static void askOnlyOptionalPermissions(Context context, String permissionsToAsk, boolean askOnlyOptionalPermissions) {
        // Expects a JSON array of permission strings such as ["android.permission.CAMERA"]; a null
        // or empty argument or a parse failure leaves the previous list in place.
        if(permissionsToAsk!=null && !permissionsToAsk.isEmpty()){
            try {
                Gson gson = new Gson();
                permissionsToAskList = gson.fromJson(permissionsToAsk, new TypeToken<ArrayList<String>>() {
                }.getType());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        PermissionManager.askOnlyOptionalPermissions = askOnlyOptionalPermissions;
        // The list only takes effect if the map has not been built yet, since getPermissionsMap
        // returns the cached map otherwise.
        askPermissions(context);
    }

    /**
     * Ask for only optional permissions
     */
    public static void askOnlyOptionalPermissions(Context context, boolean askOnlyOptionalPermissions) {
        askOnlyOptionalPermissions(context, null, askOnlyOptionalPermissions);
    }

    public static void askPermissions(Context context) {
        // The cast fails for any Context that is not an Activity.
        Activity activity = (Activity) context;
        PermissionOnStartFragment fragment = new PermissionOnStartFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added to the Activity's root content view under FRAGMENT_NAME, the tag
        // sendGameLaunchAckToUnity uses to find and remove it.
        fragmentTransaction.add(android.R.id.content, fragment, PermissionOnStartFragment.FRAGMENT_NAME).commit();
    }

    public static void askPermissions(Context context,Bundle data) {
        Activity activity = (Activity) context;
        PermissionOnStartFragment fragment = new PermissionOnStartFragment();
        fragment.setArguments(data);

        FragmentManager fragmentManager = activity.getFragmentManager();

        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.add(android.R.id.content, fragment, PermissionOnStartFragment.FRAGMENT_NAME).commit();
    }



    /**
     * Packs the caller's values into a Bundle under fixed keys and attaches a
     * PermissionRequestFragment under its own tag, leaving the on-start fragment untouched.
     */
    public static void askSelectivePermission(Context context, String gameObjectName, String functionName, String educationalMessage, String appSettingsMessage, String permissionName) {
        Activity activity = (Activity)context;
        Bundle data=new Bundle();
        data.putString("permissionName", permissionName);
        data.putString("gameObject", gameObjectName);
        data.putString("functionName",functionName);
        data.putString("educationalMessage", educationalMessage);
        data.putString("appSettingsMessage", appSettingsMessage);
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.setArguments(data);

        FragmentManager fragmentManager = activity.getFragmentManager();

        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.add(android.R.id.content, fragment, PermissionRequestFragment.FRAGMENT_NAME).commit();
    }

    protected static boolean isPermissionGranted(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected static void sendGameLaunchAckToUnity(Context context) {
        Activity activity = (Activity)context;
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Looks up the fragment added by askPermissions through its tag so it is removed before
        // Unity is told to start.
        Fragment fragmentToRemove =  fragmentManager.findFragmentByTag(PermissionOnStartFragment.FRAGMENT_NAME);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragmentToRemove).commit();
        // Sends the launch message to the Unity object "RGPermissionPluginObject", method
        // "OnAllRequiredPermissionGrantedCallback".
        UnityController.sendMessageToUnity("RGPermissionPluginObject","OnAllRequiredPermissionGrantedCallback","StartGameFromAndroid");

        printLog("Send Game Launch message to unity");

    }

    protected static HashMap<String, PermissionInfo> getPermissionsMap(Context context) {
        if(permissionsMap==null) {
            permissionsMap = parseAllPermissionsFromManifest(context);
        }
        return permissionsMap;
    }

    private static HashMap<String, PermissionInfo> parseAllPermissionsFromManifest(Context context) {
        // A non-empty Unity list replaces the meta-data lists entirely, and every permission from
        // it is marked optional.
        if(permissionsToAskList!=null && permissionsToAskList.size()>0){
            StringBuilder permissionsToAskFromCSV = new StringBuilder();
            for (int i=0;i<permissionsToAskList.size();i++) {
                permissionsToAskFromCSV.append(permissionsToAskList.get(i));
                if(i-1<permissionsToAskList.size()){
                    permissionsToAskFromCSV.append(",");
                }
            }
            printLog("permissionsToAskFrom Unity: "+permissionsToAskFromCSV.toString());
            permissionsMap = parsePermissions(context, permissionsToAskFromCSV.toString(), false);

        }else {
            String requiredPermissions = getMetaData(context, KEY_REQUIRED_PERMISSIONS);
            String optionalPermissions = getMetaData(context, KEY_OPTIONAL_PERMISSIONS);

            HashMap<String, PermissionInfo> requiredPermissionsMap = parsePermissions(context, requiredPermissions, true);
            HashMap<String, PermissionInfo> optionalPermissionsMap = parsePermissions(context, optionalPermissions, false);

            permissionsMap = new HashMap<>();
            // Optional entries are added last, so a permission named in both meta-data lists ends
            // up optional.
            permissionsMap.putAll(requiredPermissionsMap);
            permissionsMap.putAll(optionalPermissionsMap);
        }
        return permissionsMap;
    }

    /**
     * Returns null whenever the lookup fails, including when the app has no meta-data bundle;
     * parsePermissions turns null into an empty map.
     */
    private static String getMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            value = aBundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            printLog("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (Exception e) {
            printLog("Failed to load meta-data, Message: " + e.getMessage());
        } catch (Error err) {
            printLog("Failed to load meta-data, Message: " + err.getMessage());
        }
        return value;
    }

    private static HashMap<String, PermissionInfo> parsePermissions(Context context, String permissionString, boolean required) {

        HashMap<String, PermissionInfo> parsedPermissionsMap = new HashMap<>();
        if (permissionString == null) {
            return parsedPermissionsMap;
        }

        // Spaces and newlines are removed before splitting, so "android.permission.CAMERA,
        // android.permission.RECORD_AUDIO" yields two clean names; empty pieces fail the manifest
        // check and are only logged.
        String[] individualPermissions = permissionString.replaceAll(" ", "").replaceAll("\n","").split(",");
        for (String permission : individualPermissions) {

            if (isPermissionExistInManifest(context, permission)) {
                String permissionDisplayName = getPermissionName(context, permission);
                String educationMessage = getPermissionDescription(context, permission);
                if (permissionDisplayName != null) {
                    // The map is keyed by the full permission string, so a name repeated in the
                    // list keeps only its last entry.
                    parsedPermissionsMap.put(permission, new PermissionInfo(context, permission, permissionDisplayName, educationMessage, required));
                } else {
                    printLog("Permission description is not exist in Plugin, Please add in Jar file");
                }
            } else {
                printLog("Permission is not declared in manifest, Permission: " + permission);
            }
        }
        return parsedPermissionsMap;
    }

    public static boolean isPermissionExistInManifest(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_PERMISSIONS;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);

            if (packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    // The comparison is exact and case-sensitive against the permissions the
                    // package requests; any exception is printed and treated as not declared.
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean canAskPermission(Context context, String name) {
        // A fresh PermissionInfo is enough here because the "new" flag lives in shared
        // preferences, not in the cached map.
        PermissionInfo permissionInfo = new PermissionInfo(context, name);
        if (isPermissionGranted(context, permissionInfo.getName())) {
            return false;
        }
        // The Context is cast to Activity for the rationale check, so a non-Activity Context fails
        // at this point.
        return canShowRationalDialog((Activity) context, permissionInfo.getName()) || permissionInfo.getIsPermissionNew();
    }

    public static boolean canShowRationalDialog(Activity activity, String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private static String getPermissionDescription(Context context, String key) {

        // Permissions outside the cases below keep the text "None"; coarse and fine location share
        // one message.
        String message = "None";

        switch (key) {
            case Manifest.permission.READ_PHONE_STATE:
                message = context.getString(R.string.rg_perm_desc_read_phone_state);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                message = context.getString(R.string.rg_perm_desc_access_location);
                break;
            case Manifest.permission.GET_ACCOUNTS:
                message = context.getString(R.string.rg_perm_desc_get_accounts);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                message = context.getString(R.string.rg_perm_desc_write_external_storage);
                break;
            case Manifest.permission.BLUETOOTH:
                message = context.getString(R.string.rg_perm_desc_bluetooth);
                break;
            case Manifest.permission.CAMERA:
                message = context.getString(R.string.rg_perm_desc_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                message = context.getString(R.string.rg_perm_desc_record_audio);
                break;
        }
        return message;
    }

    private static String getPermissionName(Context context, String permission) {
        // Like the description lookup, unknown permissions fall back to "None", and both location
        // permissions share one name.
        String name = "None";
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                name = context.getString(R.string.rg_perm_name_read_phone_state);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                name = context.getString(R.string.rg_perm_name_access_location);
                break;
            case Manifest.permission.GET_ACCOUNTS:
                name = context.getString(R.string.rg_perm_name_get_accounts);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                name = context.getString(R.string.rg_perm_name_write_external_storage);
                break;
            case Manifest.permission.BLUETOOTH:
                name = context.getString(R.string.rg_perm_name_bluetooth);
                break;
            case Manifest.permission.CAMERA:
                name = context.getString(R.string.rg_perm_name_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                name = context.getString(R.string.rg_perm_name_record_audio);
                break;
        }
        return name;
    }

    private static void printLog(String message) {
        Log.d("RG_Permission", message);
    }

}
