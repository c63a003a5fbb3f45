/*
 * Asks the user for one Android runtime permission and reports the result to a Unity object as
 * JSON. The Bundle arguments give the permission name, the Unity target object and function, and
 * the two dialog texts. Each onResume calls showDialog, which does one of three things: reports at
 * once if the permission is granted, requests it directly if it is the notification permission, or
 * shows an education dialog first. The permission result then either reports, calls showDialog
 * again, or offers an app-settings dialog. Reporting always ends with the fragment removing itself
 * by its tag.
 */
package com.veldatro.plugins.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

import java.util.Arrays;

public class PermissionRequestFragment extends Fragment {
    /**
     * removeFragment looks the fragment up by this tag, so the fragment must be added under it or
     * it will never be removed.
     */
    static final String FRAGMENT_NAME = "PermissionRequestFragment";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it and branches
     * only on the result arrays.
     */
    private static final int REQUEST_CODE = 1234598966;
    /**
     * Kept as fields so showDialog can skip while one is visible and onPause can dismiss both.
     */
    private AlertDialog educationDialog, appSettingsDialog;
    private String gameObjectName, functionName;
    private PermissionInfo permissionInfo;
    private String educationMessage, appSettingsMessage;

    // =========================================================================
    // Fragment Lifecycle
    // =========================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, permissionInfo stays null, so sendPermissionStatusToUnity sends a
        // JSON empty string with gameObjectName and functionName unset, then removes the fragment.
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameObjectName = bundle.getString("gameObject");
            functionName = bundle.getString("functionName");
            educationMessage = bundle.getString("educationalMessage");
            appSettingsMessage = bundle.getString("appSettingsMessage");
            String permissionName = bundle.getString("permissionName");
            // This object is what gets serialized to Unity, as a one-element array.
            permissionInfo = new PermissionInfo(getContext(), permissionName);
        } else {
            printLog("Arguments are null, so cannot show permission dialog");
            sendPermissionStatusToUnity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        printLog("PermissionRequestFragment.onCreateView()");

        // Just making the view transparent
        View view = new View(getActivity());
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    private void showDialog() {
        // Precaution to avoid showing duplicate popups
        if (educationDialog != null && educationDialog.isShowing()) {
            return;
        }
        if (appSettingsDialog != null && appSettingsDialog.isShowing()) {
            return;
        }

        printLog("PermissionRequestFragment.showDialog()");
        // The grant check comes first, so an already granted permission is reported without any
        // UI. isPermissionGranted treats the notification permission as granted below API 33, so
        // the notification branch is only reached on API 33 and later.
        if (isPermissionGranted(getActivity(), permissionInfo.getName())) {
            sendPermissionStatusToUnity();
        } else if (permissionInfo.getName().contains("POST_NOTIFICATIONS")) {
            askPermissions();
        } else {
            showEducationDialog();
        }

    }

    @Override
    public void onResume() {
        printLog("Called Resume: " + this.toString());
        super.onResume();
        // Runs on every resume, including the return from the system permission dialog or from app
        // settings. If the user granted the permission in settings, this re-check reports it;
        // otherwise the education dialog appears again.
        showDialog();
    }

    /**
     * Dismiss the Permission dialog when the activity goes through lifecycle changes
     */
    @Override
    public void onPause() {
        printLog("Called pause: " + this.toString());
        super.onPause();
        // Dismissed dialogs are not lost, since the next onResume calls showDialog and rebuilds
        // the matching dialog.
        if (educationDialog != null) {
            educationDialog.dismiss();
        }

        if (appSettingsDialog != null) {
            appSettingsDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        printLog("PermissionRequestFragment.onRequestPermissionsResult()->>called, Permissions: " + Arrays.toString(permissions));
        printLog("PermissionRequestFragment.onRequestPermissionsResult()->>called, Permissions: " + Arrays.toString(grantResults));
        if (grantResults.length > 0) {
            // Only the first entry is read because exactly one permission is requested. The
            // notification permission is reported whatever the user chose, so denying it never
            // leads to the education or settings dialogs.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED || permissions[0].contains("POST_NOTIFICATIONS")) {
                sendPermissionStatusToUnity();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // True means the user denied but can still be asked, so showDialog shows the
                // education dialog again. False, typically after a permanent denial, sends the
                // user to the app-settings dialog instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionInfo.getName())) {
                    showDialog();
                } else {
                    showAppSettingDialog();
                }
            }
        } else {
            // An empty result, as when the request is interrupted, is reported with whatever state
            // permissionInfo holds.
            printLog("Request Code is not matched: " + requestCode);
            sendPermissionStatusToUnity();
        }
    }

    /**
     * Sends the status of the permission to Unity and removes this fragment
     */
    private void sendPermissionStatusToUnity() {
        // Null only when onCreate found no arguments.
        if (permissionInfo != null) {
            // Initializing with size 1 because we are returning only single permission at a time
            PermissionInfo[] list = new PermissionInfo[]{permissionInfo};
            printLog("Returning " + new Gson().toJson(list));
            UnityController.sendMessageToUnity(gameObjectName, functionName, new Gson().toJson(list));
        } else {
            printLog("Returning null");
            UnityController.sendMessageToUnity(gameObjectName, functionName, new Gson().toJson(""));
        }
        // Removing after the message means each request ends this fragment exactly once per
        // reporting path.
        removeFragment();
    }

    /**
     * This will check whether we can ask for the permission or not.
     *
     * @param context
     * @return Whether it can ask for permission or not
     */
    private static boolean canAskPermission(Activity context, PermissionInfo permissionInfo) {
        // The result is false only when granted. For any permission not granted, the second or
        // third check returns true, so the rationale test never changes the outcome.
        if (isPermissionGranted(context, permissionInfo.getName()))
            return false;
        if (!isPermissionGranted(context, permissionInfo.getName()) && PermissionManager.canShowRationalDialog(context, permissionInfo.getName()))
            return true;
        if (!isPermissionGranted(context, permissionInfo.getName()))
            return true;
        return false;
    }

    /**
     * Remove the Fragment
     */
    private void removeFragment() {
        // If no fragment has the tag, nothing is removed and the fragment stays attached.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        Fragment localFragment = fragmentManager.findFragmentByTag(FRAGMENT_NAME);
        if (localFragment != null) {
            fragmentManager.beginTransaction().remove(localFragment).commit();
        }
    }

    /**
     * Request for the Permission
     */
    private void askPermissions() {
        // The fragment's own requestPermissions is used so the result is delivered to this
        // fragment's onRequestPermissionsResult.
        requestPermissions(new String[]{permissionInfo.getName()}, REQUEST_CODE);
    }

    // =========================================================================
    // Education Popup Dialog
    // =========================================================================
    private void showEducationDialog() {
        // The positive button requests the permission; the negative button reports the current
        // status and ends the flow.
        AlertDialog.Builder dialogBuilder = getAlertDialogBuilder(educationMessage, R.string.education_popup_title,R.string.rg_proceed, new EducationPopupDialogListener());
        educationDialog = dialogBuilder.create();
        educationDialog.setOnKeyListener(getOnKeyListener());
        educationDialog.show();
    }
    private void showAppSettingDialog() {
        // Shown only after a denial that allows no rationale. The positive button opens system
        // settings without reporting, leaving onResume to re-check when the user comes back.
        AlertDialog.Builder dialogBuilder = getAlertDialogBuilder(appSettingsMessage, R.string.app_settings_popup_title,R.string.rg_app_settings, new AppSettingsPopupDialogListener());
        appSettingsDialog = dialogBuilder.create();
        appSettingsDialog.setOnKeyListener(getOnKeyListener());
        appSettingsDialog.show();
    }
    private static void printLog(String message) {
        Log.d("RG_Permission", message);
    }
    protected static boolean isPermissionGranted(Context context, String permission) {
        // Notification permission is not a runtime permission below API 33
        if((DeviceUtility.getDeviceAPILevel() < Build.VERSION_CODES.TIRAMISU) && permission.contains("POST_NOTIFICATIONS"))
            return true;
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private AlertDialog.Builder getAlertDialogBuilder(String message,int title, int positiveButton, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        // The message text is rendered as HTML, so tags in the supplied strings take effect.
        dialogBuilder.setMessage(Html.fromHtml(message));
      /*
          Not cancelable, so tapping outside of the dialog or pressing back doesn't dismiss it
          */
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton(positiveButton, onClickListener);
        // Both buttons share one listener, which tells them apart by the which argument.
        dialogBuilder.setNegativeButton(R.string.rg_not_now, onClickListener);
        return dialogBuilder;
    }

    private DialogInterface.OnKeyListener getOnKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
              /*
              Consume the event,so it won't be propagated to other windows and will not allow user to press back button
              Currently only handling KEYCODE_BACK
               */
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    Util.showToast(getActivity(), "Sorry! You Cannot Go Back At This Stage", Toast.LENGTH_SHORT);
                }
                // Returning true consumes every key while the dialog is up, not only back; other
                // keys are swallowed without a toast.
                return true;
            }
        };
    }

    private class AppSettingsPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    dialog.dismiss();
                    // Nothing is reported here; the report comes from showDialog when the fragment
                    // resumes after settings.
                    Util.openAppSettings(getActivity());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    // Dismissed before reporting because reporting removes the fragment.
                    sendPermissionStatusToUnity();
                    printLog("BUTTON_NEGATIVE Pressed");
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    // getAlertDialogBuilder sets only positive and negative buttons, so this case
                    // is not reached by these dialogs.
                    printLog("BUTTON_NEUTRAL Pressed");
                    dialog.dismiss();
                    break;
            }
        }
    }
    private class EducationPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    // The system permission dialog pauses the fragment, and its result arrives in
                    // onRequestPermissionsResult, followed by onResume.
                    askPermissions();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    sendPermissionStatusToUnity();
                    printLog("BUTTON_NEGATIVE Pressed");
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    dialog.dismiss();
                    break;
            }
        }
    }
}
