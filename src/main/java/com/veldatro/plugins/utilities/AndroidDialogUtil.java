/*
 * Shows a modal alert dialog on behalf of Unity and reports which button the user tapped.
 * showDialog posts the dialog's construction onto the Activity's UI thread. It adds only the
 * buttons whose label is non-null and non-empty. Each button's listener logs the tap and passes
 * "negative", "positive" or "neutral" to sendResultToUnity. That method forwards the word as a
 * message to the RGPluginManager object's OnAndroidNativeDialogClicked handler.
 */
package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AndroidDialogUtil {

    /**
     * The context must be an Activity, because it is cast for runOnUiThread. The method returns at
     * once, and the choice arrives later through sendResultToUnity. If all three labels are null
     * or empty, the dialog has no buttons and nothing in this code can close it.
     */
    public static void showDialog(
            final Context context,
            final String msg,
            final String okBtn,
            final String cancelBtn,
            final String neutralBtn) {

        ((Activity) context).runOnUiThread(new Runnable() {
            // Building and showing the dialog touches views, so it runs on the Activity's UI
            // thread rather than the caller's thread.
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

                // Back presses and outside taps do not dismiss the dialog, so it closes only
                // through a button and every close sends a result.
                builder.setCancelable(false);

                builder.setMessage(msg);

                //Handle Cancel Button
                if (cancelBtn != null && !cancelBtn.isEmpty()) {
                    builder.setNegativeButton(cancelBtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    RGPluginsLog.importantLog("AndroidDialogUtil->showDialog->>Dialog Cancel Button Pressed");
                                    sendResultToUnity("negative");
                                }
                            });
                }

                //Handle Ok Button
                if (okBtn != null && !okBtn.isEmpty()) {
                    builder.setPositiveButton(okBtn,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    RGPluginsLog.importantLog("AndroidDialogUtil->showDialog->>Dialog Positive Button Pressed");
                                    sendResultToUnity("positive");
                                }
                            });
                }

                //Handle neutral Button
                if (neutralBtn != null && !neutralBtn.isEmpty()) {
                    builder.setNeutralButton(neutralBtn,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    RGPluginsLog.importantLog("AndroidDialogUtil->showDialog->>Dialog Neutral Button Pressed");
                                    sendResultToUnity("neutral");
                                }
                            });
                }

                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Any exception from the Unity bridge is printed and swallowed, so a failed send cannot crash
     * the UI-thread click handler.
     */
    private static void sendResultToUnity(String buttonPressed) {
        try {
            UnityController.sendMessageToUnity("RGPluginManager", "OnAndroidNativeDialogClicked", buttonPressed);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
