/*
 * Headless, transparent fragment that walks the user through the permissions in
 * PermissionManager's shared map until the game may start, then asks PermissionManager to remove
 * it and notify Unity. Each onResume runs showDialog, which chooses between launching, an
 * education dialog whose button sends the system request, and an app-settings dialog for
 * permissions that can no longer be requested. onRequestPermissionsResult updates the stored "new"
 * flags and either launches or loops back to showDialog with the error flag set. Dialogs are
 * dismissed in onPause and rebuilt on the next onResume, so returning from the settings screen
 * re-evaluates grants.
 */
package com.veldatro.plugins.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PermissionOnStartFragment extends Fragment {
    /**
     * Results arriving with any other request code skip the flag updates but still go through the
     * launch-or-retry decision below.
     */
    private static final int REQUEST_CODE = 12345698;
    static final String FRAGMENT_NAME = "RGPermissionManagerFragment";
    /**
     * Set after a request leaves required permissions ungranted; it switches the education dialog
     * to the settings title and message with Retry and Quit buttons.
     */
    private boolean isErrorInPermission = false;
    private HashMap<String, PermissionInfo> permissionsMap;
    private AlertDialog educationDialog;
    private AlertDialog appSettingsDialog;
    /**
     * Once true, showDialog launches the game without checking grants again.
     */
    private boolean isOptionalPermissionsAskedOnce;


    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        Activity activity = getActivity();
        // Shares the cached static map, so flag changes made here show up wherever
        // PermissionManager uses the same entries.
        permissionsMap = PermissionManager.getPermissionsMap(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An empty transparent view keeps the fragment invisible while it still receives lifecycle
        // and permission callbacks.
        View view = new View(getActivity());
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showDialog();
    }

    @Override
    public void onPause() {
        printLog("Called pause");
        super.onPause();
        // Dismissing here avoids leaking windows; onResume calls showDialog again and rebuilds
        // whichever dialog still applies.
        if (appSettingsDialog != null) {
            appSettingsDialog.dismiss();
        }
        if (educationDialog != null) {
            educationDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        printLog("PermissionOnStartFragment.onRequestPermissionsResult()->>called, Permissions: " + Arrays.toString(permissions));
        printLog("PermissionOnStartFragment.onRequestPermissionsResult()->>called, Permissions: " + Arrays.toString(grantResults));

        if (requestCode == REQUEST_CODE) {
            for (String permission : permissions) {
                PermissionInfo item = permissionsMap.get(permission);
                if (item == null) {
                    continue;
                }
                // A permission is marked as asked once the system would show a rationale, which
                // happens after a first denial.
                if (canShowRationalDialog(permission) && item.getIsPermissionNew()) {
                    item.setIsPermissionNew(false);
                }
                // Below API 30 (R), granted permissions are also marked as asked.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
                    if(item.isPermissionGranted()){
                        item.setIsPermissionNew(false);
                    }
                }
            }
            if(this.isAskingOptionalPermissionOnly()){
                this.isOptionalPermissionsAskedOnce = true;
            }
        }else{
            printLog("Request Code is not matched: "+requestCode);
        }
        for (PermissionInfo permissionInfo : permissionsMap.values()) {
            printLog("Permission Check: " + permissionInfo.toString());
        }

        // In optional-only mode, all permissions granted records the optional prompt as asked and
        // launches; otherwise the game only launches once every required permission is granted.
        if(this.isAskingOptionalPermissionOnly()&&this.isAllPermissionGranted()){
            this.setOptionalPermissionAlreadyAsked();
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        }else if (PermissionManager.isAllRequiredPermissionsGranted(getActivity())) {
            printLog("All Required Permissions Granted, Allowing game to Process");
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        } else {
            isErrorInPermission = true;
            showDialog();
        }
    }

    private void showDialog() {
        // Skips the call while either dialog is still showing, so a resume does not stack a second
        // dialog.
        if ((educationDialog != null && educationDialog.isShowing()) || (appSettingsDialog != null && appSettingsDialog.isShowing())) {
            return;
        }
        printLog("PermissionOnStartFragment.showDialog()");

        if (isAllPermissionGranted() || this.isOptionalPermissionsAskedOnce) {
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        } else {
            if (canAskPermissions()) {
                showEducationDialog();
            } else {
                // Permanently denied permissions do not block the game in optional-only mode or
                // once every required one is granted; otherwise only settings can recover them.
                if (this.isAskingOptionalPermissionOnly() || PermissionManager.isAllRequiredPermissionsGranted(getActivity())){
                    PermissionManager.sendGameLaunchAckToUnity(getActivity());
                }else{
                    showAppSettingsDialog();
                }
            }
        }
    }

    private void askPermissions() {
        String[] permissionsToAsk = getPermissionsToAsk();
        if (permissionsToAsk.length > 0) {
            // The result arrives in onRequestPermissionsResult with REQUEST_CODE.
            requestPermissions(permissionsToAsk,
                    REQUEST_CODE);
        } else {
            // Nothing is left to request, so the game launches directly.
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        }
    }

    private String[] getPermissionsToAsk() {
        ArrayList<String> list = new ArrayList<String>();
        for (PermissionInfo permissionInfo : permissionsMap.values()) {
            // Only ungranted permissions that can still be requested are sent; permanently refused
            // ones are left for the settings dialog.
            if (!permissionInfo.isPermissionGranted() && permissionInfo.canAskPermission(getActivity())) {
                list.add(permissionInfo.getName());
            }
        }
        return list.toArray(new String[0]);
    }

    private boolean canAskPermissions() {
        // A null map counts as nothing to ask, which sends showDialog to the settings-or-launch
        // branch.
        if (permissionsMap != null) {
            for (PermissionInfo permissionInfo : permissionsMap.values()) {
                if (permissionInfo.canAskPermission(getActivity())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAllPermissionGranted() {
        // An empty map counts as all granted.
        for (PermissionInfo permissionInfo : permissionsMap.values()) {
            if (!permissionInfo.isPermissionGranted()) {
                return false;
            }
        }
        return true;
    }

    private boolean canShowRationalDialog(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
    }

    private void showEducationDialog() {
        // The HTML list of askable permissions is appended to the intro text and rendered with
        // Html.fromHtml.
        String dialogContent = (isErrorInPermission ? getString(R.string.app_settings_popup_message) : getString(R.string.education_popup_message))+prepareTextForEducationPopup(permissionsMap, false);

        AlertDialog.Builder alertDialogBuilder = getAlertDialogBuilder(Html.fromHtml(dialogContent));

        if (isErrorInPermission) {
            alertDialogBuilder.setTitle(R.string.app_settings_popup_title);
            alertDialogBuilder.setPositiveButton(R.string.rg_retry, new EducationPopupDialogListener());
            alertDialogBuilder.setNegativeButton(R.string.rg_quit, new EducationPopupDialogListener());
        } else {
            alertDialogBuilder.setTitle(R.string.education_popup_title);
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new EducationPopupDialogListener());
        }
        educationDialog = alertDialogBuilder.create();
        // The key listener consumes the back key, so the dialog can only be closed through its
        // buttons.
        educationDialog.setOnKeyListener(getOnKeyListener());
        educationDialog.show();
    }

    private void showAppSettingsDialog() {

        String dialogContent = getString(R.string.app_settings_popup_message) + prepareTextForEducationPopup(permissionsMap, true);
        AlertDialog.Builder alertDialogBuilder = getAlertDialogBuilder(Html.fromHtml(dialogContent));

        alertDialogBuilder.setTitle(R.string.app_settings_popup_title);
        alertDialogBuilder.setPositiveButton(R.string.rg_app_settings, new AppSettingsPopupDialogListener());
        alertDialogBuilder.setNegativeButton(R.string.rg_quit, new AppSettingsPopupDialogListener());

        alertDialogBuilder.setCancelable(false);
        appSettingsDialog = alertDialogBuilder.create();
        appSettingsDialog.setOnKeyListener(getOnKeyListener());
        appSettingsDialog.show();
    }

    private AlertDialog.Builder getAlertDialogBuilder(Spanned message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        builder.setMessage(message);
        builder.setCancelable(false);
        return builder;
    }

    private String prepareTextForEducationPopup(HashMap<String, PermissionInfo> permissionInfoMap, boolean onlyRequiredPermissions) {
        // Required and optional lines are built separately so that all required permissions are
        // listed before any optional one.
        StringBuilder requiredPermissions = new StringBuilder("");
        StringBuilder optionalPermissions = new StringBuilder("");

        if (permissionInfoMap != null) {
            for (PermissionInfo entry : permissionInfoMap.values()) {
                if (PermissionManager.isPermissionGranted(getActivity(), entry.getName())) {
                    continue;
                }
                // The settings popup lists every ungranted required permission, while the
                // education popup lists only ungranted permissions that can still be requested,
                // required or optional.
                if (onlyRequiredPermissions) {
                    //In case of App Settings Popup
                    if (entry.isRequired()) {
                        // Each line has the form "<br/><b>Camera</b>: reason", with the
                        // permission's display name and education text.
                        requiredPermissions.append("<br/><b>").append(entry.getDisplayableName()).append("</b>: ").append(entry.getEducationMessage());
                    }
                } else {
                    //In case of Education popup
                    if (entry.canAskPermission(getActivity())) {
                        if (entry.isRequired()) {
                            requiredPermissions.append("<br/><b>").append(entry.getDisplayableName()).append("</b>: ").append(entry.getEducationMessage());
                        } else {
                            optionalPermissions.append("<br/><b>").append(entry.getDisplayableName()).append("</b>: ").append(entry.getEducationMessage());
                        }
                    }
                }
            }
        }
        return requiredPermissions.toString() + optionalPermissions.toString();
    }

    private static void printLog(String message) {
        Log.d("RG_Permission", message);
    }

    private class AppSettingsPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    // The dialog is dismissed and the settings screen opens; on return onResume
                    // calls showDialog again to re-check grants.
                    Util.openAppSettings(((AlertDialog) dialog).getContext());
                    dialog.dismiss();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    printLog("BUTTON_NEGATIVE Pressed");
                    // Quitting finishes the hosting Activity.
                    closeGame();
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    break;
            }
        }
    }

    private class EducationPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    // The system request is sent before this dialog is dismissed.
                    askPermissions();
                    dialog.dismiss();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    closeGame();
                    printLog("BUTTON_NEGATIVE Pressed");
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    break;
            }
        }
    }

    private DialogInterface.OnKeyListener getOnKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Util.showToast(getActivity(), "Sorry! You Cannot Go Back At This Stage", Toast.LENGTH_SHORT);
                }
                // Returning true for every key consumes all key events, not just back; only back
                // shows the toast.
                return true;
            }
        };
    }


    private void setOptionalPermissionAlreadyAsked(){
        // Stores 1 under "rg_permission_pref_optional_asked" through Util.
        Util.putIntInSharedPref(getActivity(),"rg_permission_pref_optional_asked",1);
    }

    private boolean isAskingOptionalPermissionOnly(){
        // Reads the static flag set by PermissionManager.askOnlyOptionalPermissions, so it
        // reflects the most recent call to that method.
        return PermissionManager.askOnlyOptionalPermissions;
    }

    private void closeGame() {
        getActivity().finish();
    }
}
