/*
 * Builds non-cancelable alert dialogs, titled with the app name, that show a message with up to
 * three buttons. The fragment reads the message and button texts from its arguments and builds its
 * dialog with the first getDialog overload. In that overload the positive button only closes the
 * dialog, the negative button ends the app, and the neutral button opens app settings before
 * ending it. The second overload hands every click to a single listener supplied by the caller.
 */
package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

public class RGDialog extends DialogFragment {

	public static final String DIALOG_TAG = "RGUtilsDialog";

	private String message;
	private String txtPositiveBtn;
	private String txtNegativeBtn;
	private String txtNeutralBtn;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The argument keys are plain strings, so whoever creates the fragment must use these same
		// four keys.
		message = getArguments().getString("message");
		txtPositiveBtn = getArguments().getString("txtPositiveBtn");
		txtNegativeBtn = getArguments().getString("txtNegativeBtn");
		txtNeutralBtn = getArguments().getString("txtNeutralBtn");
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return getDialog(getContext(), message, txtPositiveBtn, txtNegativeBtn, txtNeutralBtn);
	}

	public static Dialog getDialog(final Context context, String message, String txtPositiveBtn,
			String txtNegativeBtn, String txtNeutralBtn) {

		AlertDialog.Builder builder;
		// Devices at API 14 or later get the light device-default dialog theme, and older ones get
		// the builder's default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		// Non-cancelable, so back presses and outside taps are ignored and only a button closes
		// the dialog.
		builder.setCancelable(false);
		builder.setTitle(DeviceUtility.getApplicationName());
		builder.setMessage(message);

		// Each button is added only when its text is non-null and non-empty.
		if (txtPositiveBtn != null && !txtPositiveBtn.isEmpty()) {
			builder.setPositiveButton(txtPositiveBtn, new DialogInterface.OnClickListener() {
				// AlertDialog closes itself after a button click, so this empty handler just
				// closes the dialog.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// do nothing

				}
			});
		}

		if (txtNegativeBtn != null && !txtNegativeBtn.isEmpty()) {
			builder.setNegativeButton(txtNegativeBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					quitApplication(context);
				}
			});
		}

		if (txtNeutralBtn != null && !txtNeutralBtn.isEmpty()) {
			builder.setNeutralButton(txtNeutralBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Settings are opened before the app quits, so the user is left on the
					// settings screen.
					Util.openAppSettings(context);
					quitApplication(context);
				}
			});
		}

		return builder.create();
	}

	/**
	 * Pass the clickListener which will redirect the callback.
	 * */
	public static Dialog getDialog(final Context context, String message, String txtPositiveBtn,
			String txtNegativeBtn, String txtNeutralBtn, final DialogInterface.OnClickListener clickListener) {

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		builder.setCancelable(false);
		builder.setTitle(DeviceUtility.getApplicationName());
		builder.setMessage(message);

		if (txtPositiveBtn != null && !txtPositiveBtn.isEmpty()) {
			// One listener receives every click and must tell the buttons apart by the which
			// argument.
			builder.setPositiveButton(txtPositiveBtn, clickListener);
		}

		if (txtNegativeBtn != null && !txtNegativeBtn.isEmpty()) {
			builder.setNegativeButton(txtNegativeBtn, clickListener);
		}

		if (txtNeutralBtn != null && !txtNeutralBtn.isEmpty()) {
			builder.setNeutralButton(txtNeutralBtn, clickListener);
		}

		return builder.create();
	}
	
	
	private static void quitApplication(Context context) {
		((Activity) context).finish();
		// finish() only ends this activity, and System.exit(0) then ends the whole process at
		// once.
		System.exit(0);

	}
}
