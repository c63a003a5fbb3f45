/*
 * A leaner permission flow for Unity with no custom rationale dialog. The static askForPermission
 * reports granted at once when the permission is held. Otherwise it shows this frameless,
 * translucent fragment, whose onShow asks the system directly. The result is stored in shared
 * preferences as "granted" or "denied" under the permission name, then sent to Unity as JSON
 * together with a rationale flag. canAskForPermission later combines that stored string with the
 * system's rationale flag to tell whether a prompt can still appear.
 */
package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import org.json.JSONObject;

public class PermissionUtil extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback, DialogInterface.OnShowListener {

    private static final String TAG = "RGPermissionUtil_Native";

    private static final String PERMISSION_GRANTED = "granted";
    private static final String PERMISSION_DENIED =  "denied";

    private String permission;
    /**
     * These are public and mutable, so callers can redirect where results go. sendResultToUnity
     * reads them at send time.
     */
    public static String functionName = "OnPermissionRequestResult";
    public static String gameObjectName = "RGPluginManager";
    /**
     * This code is not compared in onRequestPermissionsResult, so any result delivered to this
     * fragment is handled.
     */
    private static int requestCode = 123423;


    private static final String KEY_PERMISSION_REQUESTED = "askedPermission";
    private static final String DIALOG_TAG = "PermissionDialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        permission = getArguments().getString(KEY_PERMISSION_REQUESTED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this);

        return dialog;
    }

    public void askForPermission()
    {
        Log.d(TAG, "Permission: " + permission);
        // This is a fragment-level request, so the result is routed back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{permission}, requestCode);
    }
    @Override
    public void onShow(DialogInterface dialog) {
        askForPermission();
    }


    @Override
    public void onRequestPermissionsResult(int parRequestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is read, since each request here carries one permission.
        if(permissions.length > 0) {
            Log.d(TAG, "PermissionUtil.onRequestPermissionsResult(), Permission:" + permissions[0] + ": Granted:" + grantResults[0]);
            Util.putStringInSharedPref(getContext(), permissions[0], grantResults[0]==PackageManager.PERMISSION_GRANTED?PERMISSION_GRANTED:PERMISSION_DENIED);

            sendResultToUnity(getContext(), permissions[0], grantResults[0]);
        }
        else
        {
            // An empty result, as when the request is interrupted, is reported as -1, the value of
            // PackageManager.PERMISSION_DENIED, and nothing is stored in preferences.
            sendResultToUnity(getContext(), permission, -1);

        }
        //close this Dialog
        dismiss();


    }

    private static void sendResultToUnity(Context context, String permission, int grantResult) {
        try {
            JSONObject data = new JSONObject();
            data.put("permission", permission);
            data.put("grantResult", grantResult);
            // The rationale flag is computed at send time, so it reflects the user's latest
            // answer.
            data.put("canShowRationalDialog", canAskPermissionRational(context, permission));

            RGPluginsLog.importantLog("PermissionUtil->sendResultToUnity->>Data Send To Unity: " + data.toString());

            UnityController.sendMessageToUnity(gameObjectName, functionName, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void askForPermission(Context context, String permission) {

        // When the permission is already held, the fragment is skipped and a granted result is
        // sent straight away.
        if(isPermissionGranted(context, permission))
        {
            sendResultToUnity(context, permission, PackageManager.PERMISSION_GRANTED);


        }
        else {
            // A null or empty permission is only logged, and Unity gets no reply in that case.
            if (permission != null && !permission.isEmpty()) {
                Bundle argBundle = new Bundle();
                argBundle.putString(KEY_PERMISSION_REQUESTED, permission);

                PermissionUtil dialog = new PermissionUtil();
                dialog.setArguments(argBundle);
                // The context must be an Activity, because its fragment manager hosts the dialog.
                dialog.show(((Activity) context).getFragmentManager(), DIALOG_TAG);
            } else {
                Log.d(TAG, "PermissionUtil: Permission is empty or null");
            }
        }
    }

    public static boolean canAskPermissionRational(Context context, String permission)
    {
        // Below API 23 permissions are granted at install time, so no rationale applies and false
        // is returned.
        if(DeviceUtility.getDeviceAPILevel()<Build.VERSION_CODES.M)
        {
            return false;
        }
        Activity activity = (Activity)context;
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public  static boolean isPermissionGranted(Context context, String permission)
    {
        return Util.isPermissionGranted(context,permission);
    }

    public static boolean canAskForPermission(Context context, String permission)
    {
        String savedResult = Util.getStringFromPref(context, permission);
        Log.d("RGPlugins", "Pref Key: " + savedResult);
        // Examples: with no stored string, as before the first request, the method returns true.
        // With "denied" stored and the system reporting no rationale, it returns false. Any other
        // stored string also gives true.
        if(savedResult!=null && !savedResult.isEmpty()) {
            if (savedResult.equalsIgnoreCase(PERMISSION_GRANTED) || savedResult.equalsIgnoreCase(PERMISSION_DENIED)) {
                return canAskPermissionRational(context, permission);
            }
        }

        return true;
    }

}
