/*
 * Tests three ways a native dialog appears: AndroidDialogUtil.showDialog called from a thread
 * other than the main one, the same call with blank labels, and Util.showDialog, which holds its
 * dialog in an RGDialog fragment. The imported Dialogs helpers fetch the latest dialog, read its
 * message and press its buttons. Each press on an AndroidDialogUtil dialog reports "positive",
 * "negative" or "neutral" to Unity's RGPluginManager object.
 */
package com.veldatro.plugins.utilities;

import static com.veldatro.plugins.Dialogs.latestDialog;
import static com.veldatro.plugins.Dialogs.press;
import static com.veldatro.plugins.Dialogs.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Native dialogs, AndroidDialogUtil.showDialog to Unity and Util.showDialog (RGDialog). */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The Unity object and method that receive the name of the pressed button.
     */
    private static final String OBJ = "RGPluginManager";
    private static final String METHOD = "OnAndroidNativeDialogClicked";

    private Activity activity;

    @Before
    public void setUp() {
        ShadowLog.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void androidDialog_fromUnityThread_showsAndReportsButton() throws Exception {
        // The call is made from a thread other than the main one, as it is from Unity, and join
        // makes sure it has returned before the dialog is looked up.
        Thread unity = new Thread(() -> AndroidDialogUtil.showDialog(activity, "Leave the race?", "Yes", "No", "Later"));
        unity.start();
        unity.join();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave the race?", message(dialog));
        assertEquals("Yes", label(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals("No", label(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Later", label(dialog, AlertDialog.BUTTON_NEUTRAL));

        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("negative", UnityMessages.await(OBJ, METHOD));
        // Pressing a button both reports it and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void androidDialog_emptyLabelsLeaveButtonsOut_eachButtonItsOwnAnswer() {
        // A null or empty label hides its button, so only Later remains.
        AndroidDialogUtil.showDialog(activity, "Rate us", null, "", "Later");
        AlertDialog neutralOnly = latestDialog();
        assertEquals(View.GONE, neutralOnly.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, neutralOnly.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(neutralOnly, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("neutral", UnityMessages.await(OBJ, METHOD));

        // The log is cleared between the two dialogs so the earlier report cannot satisfy the
        // second check.
        ShadowLog.clear();
        AndroidDialogUtil.showDialog(activity, "Rate us", "OK", null, null);
        AlertDialog okOnly = latestDialog();
        assertEquals(View.GONE, okOnly.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(okOnly, AlertDialog.BUTTON_POSITIVE);
        assertEquals("positive", UnityMessages.await(OBJ, METHOD));
    }

    @Test
    public void utilShowDialog_rgDialogPositiveButton_closesWithoutQuitting() {
        // The three labels become the positive, negative and neutral buttons, in that order.
        Util.showDialog(activity, "No connection", "OK", "Quit", "Settings");
        AlertDialog dialog = latestDialog();
        // The dialog is held by an RGDialog fragment, found by its tag.
        assertNotNull(activity.getFragmentManager().findFragmentByTag(RGDialog.DIALOG_TAG));
        assertEquals("No connection", message(dialog));
        assertEquals("OK", label(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Quit", label(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Settings", label(dialog, AlertDialog.BUTTON_NEUTRAL));

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The positive button dismisses the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    /**
     * Asserts that the button is visible before returning its text, so a hidden button fails the
     * test instead of giving a label.
     */
    private static String label(AlertDialog dialog, int button) {
        assertEquals(View.VISIBLE, dialog.getButton(button).getVisibility());
        return dialog.getButton(button).getText().toString();
    }
}
