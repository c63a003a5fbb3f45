/*
 * Target of a dynamic shortcut's second intent: copies its "RG_App_Shortcut_ID" extra into shared
 * preferences under the same key, where getClickedShortIconId reads it, then closes without
 * showing anything.
 */
package com.veldatro.plugins.appshortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veldatro.plugins.utilities.Util;

/**
 * Launched from a dynamic shortcut; stores the clicked
 * shortcut id in shared preferences and finishes
 */
public class RGShortcutLaunchActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String TAG = "RGAppShortcutsUtil";
		Log.d(TAG, "RGShortcutLaunchReceiver Called");
		Intent intent = getIntent();
		
		// A missing or empty id leaves any id already stored unchanged.
		String shortcutIDTag = intent != null ? intent.getStringExtra("RG_App_Shortcut_ID") : "";
		if (shortcutIDTag == null || shortcutIDTag.isEmpty()) {
			Log.d(TAG, "Intent is Null Or Shortcut ID Not Found");
		} else {
			Util.putStringInSharedPref(this , "RG_App_Shortcut_ID", shortcutIDTag);
		}
		finish();
	}
}
