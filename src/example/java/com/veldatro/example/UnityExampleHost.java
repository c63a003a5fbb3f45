package com.veldatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.cpputils.RGPluginsAndroid;
import com.veldatro.plugins.iap.IAPManagerForUnity;
import com.veldatro.plugins.permission.PermissionManager;
import com.veldatro.plugins.utilities.AndroidDialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Plays Unity's part, under Robolectric as the Android host: starts the game's launcher activity,
 * calls a few plugin entry points as a Unity script would, and prints each message that reaches
 * Unity. Not part of the test run: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleHost {

    /**
     * Count of Unity messages already printed, so each printUnityMessages call prints only the new
     * ones.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, as a launch would.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        RGPluginsAndroid.initializeRGPlugins(activity);
        RGPluginsAndroid.initializeGameBalancing(activity);
        System.out.println("getGameVariableValue(coins_per_run) = " + RGPluginsAndroid.getGameVariableValue("coins_per_run"));

        IAPManagerForUnity.querySkuDetails(activity, "{\"coins_pack_small\":\"inapp\",\"vip_monthly\":\"subs\"}");
        // Counts passed to printUnityMessages are totals since the start; the SKU query should
        // bring the first message.
        printUnityMessages(1);

        AndroidDialogUtil.showDialog(activity, "Save your progress?", "Yes", "No", "");
        // Runs the posted show so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        printUnityMessages(2);

        PermissionManager.askPermissions(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The education dialog comes first; its OK button makes the system ask, and the user grants all.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // receiveResult below is handed this same intent, so the result is matched to its request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("The system asks for " + Arrays.toString(asked) + "; the user grants them all");
        // Granted in the application shadow too, so later permission checks agree with the result
        // sent.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        shadowOf(Looper.getMainLooper()).idle();
        printUnityMessages(3);
    }

    /** Waits until Unity holds the given number of messages (UnityController sends from its own thread), printing each new one. */
    private void printUnityMessages(int expected) throws InterruptedException {
        // Up to 250 waits of 20 ms, about five seconds; after that whatever has arrived is
        // printed.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("Unity").size() < expected; i++) {
            Thread.sleep(20);
        }
        // Starting the sublist at printed keeps earlier messages from printing twice.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity").subList(printed, ShadowLog.getLogsForTag("Unity").size())) {
            System.out.println("Unity <- " + item.msg);
        }
        printed = ShadowLog.getLogsForTag("Unity").size();
    }
}
