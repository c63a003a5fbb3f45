/*
 * Shows a dialog with Cancel and Retry buttons on the UI thread and sends "negative" or "positive"
 * to the Unity game object method the caller names. The target is kept in static fields that each
 * call overwrites. Because the buttons read those fields when clicked, a later call redirects the
 * result of a dialog that is still showing.
 */
package com.veldatro.plugins.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.UnityController;

public class IAPVerificationRetryDialog {
    private static String functionName;
    private static String gameObject;
    public static void showDialog(final Context context,String gameObject,String functionName) {
        IAPVerificationRetryDialog.gameObject = gameObject;
        IAPVerificationRetryDialog.functionName = functionName;
        // The context must be an Activity; any other kind fails this cast before a dialog is
        // built.
        final Activity activity = (Activity) context;
        // The dialog is built and shown on the UI thread, since the caller may be on another
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
                // Without this, back or an outside tap could close the dialog without sending
                // Unity any result.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(R.string.rg_iap_verification_dialog_title);
                dialogBuilder.setMessage(R.string.rg_iap_verification_dialog_msg);

                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResultToUnity("negative");
                    }
                });

                dialogBuilder.setPositiveButton(R.string.rg_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResultToUnity("positive");
                    }
                });

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
    }

    private static void sendResultToUnity(String data)  {
        // Failures while sending are printed and swallowed, so a button click cannot crash the
        // app.
        try {
            UnityController.sendMessageToUnity(gameObject,functionName,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
