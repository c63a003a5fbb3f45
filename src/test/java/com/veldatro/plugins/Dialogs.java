/*
 * Test helpers that act as the user on the latest AlertDialog; each one that touches the UI idles
 * the main looper so that posted show and click work has run before the test looks.
 */
package com.veldatro.plugins;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** The dialog on screen, and a user's press of its buttons. */
public final class Dialogs {

    private Dialogs() {}

    public static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test with a readable message instead of a later NullPointerException.
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
