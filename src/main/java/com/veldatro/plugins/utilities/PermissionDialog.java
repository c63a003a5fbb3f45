/*
 * Runs a runtime permission request for a Unity game and reports the outcome back as JSON. The
 * static requestForPermission answers at once with a granted result when the permission is already
 * held or the device is below API 23. Otherwise it packs the permission and rationale texts into
 * arguments and shows this frameless, translucent fragment. Showing the fragment fires onShow,
 * which either opens a custom rationale AlertDialog or asks the system directly. The system's
 * answer arrives in onRequestPermissionsResult, which dismisses the fragment and sends the result.
 * A shared-preference counter keyed by the permission name records that the rationale was shown,
 * and the static instance lets cancelDialog reach the last fragment built.
 */
package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import org.json.JSONObject;

public class PermissionDialog extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback, DialogInterface.OnShowListener {

    private static final String DIALOG_TAG = "PermissionDialog";
    /**
     * The system echoes this code back in onRequestPermissionsResult, and a result carrying any
     * other code is logged and ignored there.
     */
    private static final int REQUEST_CODE = 12324;
    private static final String KEY_PERMISSION_REQUESTED = "askedPermission";
    private static final String KEY_RATIONAL_MSG = "rational_Msg";
    private static final String KEY_TEXT_POSITIVE_BUTTON = "positiveBtnText";
    private static final String KEY_TEXT_NEGATIVE_BUTTON = "negativeButtonText";
    private static final String KEY_TEXT_NEUTRAL_BUTTON = "neutralButtonText";




    private String requestedPermission;
    private String msgRational;
    private String txtPositiveBtn, txtNegativeBtn, txtNeutralBtn;
    /**
     * Every constructor call sets this, so it points at the most recently built fragment.
     * cancelDialog and the rationale's negative button use it to close the active host dialog.
     */
    private static PermissionDialog instance;
    /**
     * Starts at -1, the value of PERMISSION_DENIED, and is overwritten with each grant value the
     * system reports.
     */
    private int grantResult = -1;

    public PermissionDialog()
    {
        instance = this;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host dialog has no frame and a see-through theme, so it only carries the permission
        // flow and shows nothing of its own.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // Requires the arguments bundle that the static requestForPermission sets before showing
        // the fragment.
        requestedPermission = getArguments().getString(KEY_PERMISSION_REQUESTED);
        msgRational = getArguments().getString(KEY_RATIONAL_MSG);
        txtPositiveBtn = getArguments().getString(KEY_TEXT_POSITIVE_BUTTON);
        txtNegativeBtn = getArguments().getString(KEY_TEXT_NEGATIVE_BUTTON);
        txtNeutralBtn = getArguments().getString(KEY_TEXT_NEUTRAL_BUTTON);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Registering this as the show listener holds back the permission request until the host
        // dialog is on screen.
        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        requestForPermission();
    }

    private void requestForPermission() {
        // A stored counter above zero means the custom rationale was shown for this permission
        // before.
        boolean isRationalAsked = (Util.getIntFromSharedPref(getContext(), requestedPermission)>0);
        boolean isPermissionRationalRequired = shouldShowRequestPermissionRationale(this.requestedPermission);
        // Whenever the system says a rationale should be shown, the middle branch runs whether or
        // not the counter is set, and both outer branches go straight to the system prompt. For
        // example, with the counter at 1 and a rationale required, the custom dialog is shown
        // again.
        if(isRationalAsked && !isPermissionRationalRequired)
        {
            //open android directly permission popup
            requestPermissions(new String[]{requestedPermission}, REQUEST_CODE);
        }
        else if (shouldShowRequestPermissionRationale(this.requestedPermission)) {
            //show custom rational dialog here
            Util.putIntInSharedPref(getContext(), requestedPermission,1);
            // The rationale is a separate AlertDialog shown over the invisible host, and the host
            // stays open until a rationale button ends the flow.
            showRationalDialog(getContext(), msgRational, txtPositiveBtn, txtNegativeBtn, txtNeutralBtn);
        } else {
            requestPermissions(new String[]{requestedPermission}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantRes) {
        try {
            // The host is dismissed first, even when the request code does not match.
            getDialog().dismiss();
            if(requestCode != REQUEST_CODE)
            {
                RGPluginsLog.importantLog("PermissionDialog->onRequestPermissionsResult->>request code does not match, Request Code: " + requestCode);
                return;
            }
            // Null or empty arrays, which the system can deliver when a request is interrupted,
            // send nothing to Unity.
            if (permissions != null && permissions.length > 0 && grantRes != null && grantRes.length > 0) {

                for (int i = 0; i < permissions.length; i++) {
                    RGPluginsLog.importantLog("PermissionDialog->onRequestPermissionsResult->>Permission: " + permissions[i] + ", Granted: " + grantRes[i]);
                    grantResult = grantRes[i];
                    // Both flags are read after the user answers, so canAskRationalDialog reflects
                    // the new state. It is false after a grant.
                    boolean isRationalAsked = (Util.getIntFromSharedPref(getContext(), requestedPermission)>0);
                    boolean canAskRationalDialog = shouldShowRequestPermissionRationale(requestedPermission);
                    // Sends one message to Unity for each permission in the result arrays.
                    sendResultToUnity(instance.getContext(), permissions[i], grantResult, isRationalAsked, canAskRationalDialog, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRationalDialog(final Context context, String msg, String txtPositiveBtn, String txtNegativeBtn, String txtNeutralBtn) {
        // Built on the given context rather than on the host fragment. It is non-cancelable, so
        // the back key and outside taps do not close it and only its buttons end it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        builder.setCancelable(false);
        builder.setMessage(msg);

        // Each button is added only when its text is non-null and non-empty.
        if (txtNegativeBtn != null && !txtNegativeBtn.isEmpty()) {
            builder.setNegativeButton(txtNegativeBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RGPluginsLog.importantLog("PermissionDialog->showRationalDialog->>Dialog Cancel Button Pressed");
                    boolean isRationalAsked = (Util.getIntFromSharedPref(context, requestedPermission)>0);
                    boolean canAskRationalDialog = shouldShowRequestPermissionRationale(requestedPermission);
                    // A denied grantResult together with isExitClicked true tells Unity that the
                    // user refused at the rationale step.
                    sendResultToUnity(context, requestedPermission, PackageManager.PERMISSION_DENIED, isRationalAsked, canAskRationalDialog, true);
                    // Also cancels the invisible host fragment's dialog, because the rationale was
                    // the only visible part.
                    instance.getDialog().cancel();
                }
            });
        }

        if (txtPositiveBtn != null && !txtPositiveBtn.isEmpty()) {
            builder.setPositiveButton(txtPositiveBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RGPluginsLog.importantLog("PermissionDialog->showRationalDialog->>Dialog Positive Button Pressed");
                    // The system's answer comes back to onRequestPermissionsResult, which
                    // dismisses the host fragment.
                    requestPermissions(new String[]{requestedPermission}, REQUEST_CODE);
                }
            });
        }

        builder.create().show();
    }


    /**
     * Builds a five-field JSON object and sends it to the OnPermissionRequestResult method of
     * Unity's RGPluginManager object. A JSON error is printed and nothing is sent.
     */
    private static void sendResultToUnity(Context context, String permission, int grantResult, boolean isRationalAsked, boolean canShowRationalDialog, boolean isExitClicked) {
        try {
            JSONObject data = new JSONObject();
            data.put("permission", permission);
            data.put("grantResult", grantResult);
            data.put("isRationalAsked", isRationalAsked);
            data.put("canShowRationalDialog", canShowRationalDialog);
            data.put("isExitClicked", isExitClicked);


            RGPluginsLog.importantLog("PermissionDialog->sendResultToUnity->>Data Send To Unity: " + data.toString());
            UnityController.sendMessageToUnity("RGPluginManager", "OnPermissionRequestResult", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void requestForPermission(Context context, String permission, String rationalMsg, String txtPositiveBtn, String txtNegativeBtn, String txtNeutralBtn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission returns 0 for granted and -1 for denied, so a value of 0 or more
            // means the permission is already held.
            if (context.checkSelfPermission(permission) >= 0) {
                sendResultToUnity(context, permission, PackageManager.PERMISSION_GRANTED, false, false, false);

            } else {
                Bundle argBundle = new Bundle();
                argBundle.putString(KEY_PERMISSION_REQUESTED, permission);
                argBundle.putString(KEY_RATIONAL_MSG, rationalMsg);
                argBundle.putString(KEY_TEXT_NEGATIVE_BUTTON, txtNegativeBtn);
                argBundle.putString(KEY_TEXT_POSITIVE_BUTTON, txtPositiveBtn);
                argBundle.putString(KEY_TEXT_NEUTRAL_BUTTON, txtNeutralBtn);

                PermissionDialog dialog = new PermissionDialog();
                dialog.setArguments(argBundle);
                System.out.println("Show Called");
                // The context must be an Activity, because its fragment manager hosts the dialog.
                // Any other Context type throws ClassCastException here.
                dialog.show(((Activity) context).getFragmentManager(), DIALOG_TAG);
            }
        } else {
            RGPluginsLog.importantLog("PermissionDialog->requestForPermission->>API level less than 23, so no requirement to check permission");
            sendResultToUnity(context, permission, PackageManager.PERMISSION_GRANTED, false, false, false);
        }


    }


    /**
     * Does nothing when the last fragment was never shown or is already dismissed.
     */
    public static void cancelDialog()
    {
        if(instance != null && instance.getDialog() != null)
        {
            RGPluginsLog.importantLog("PermissionDialog->cancelDialog->>Cancel Open Dialog if Any");
            instance.getDialog().cancel();
        }
        else
        {
            RGPluginsLog.importantLog("PermissionDialog->cancelDialog->>No Dialog open to cancel");
        }
    }
}
