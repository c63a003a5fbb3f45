/*
 * Reads the "msgToShare" and "linkToShare" extras when the activity is created and passes them to
 * RGSocialShareManager. RGSocialShareManager shows the list of apps and finishes this activity
 * once an app is picked or the list is cancelled.
 */
package com.veldatro.plugins.pushnotification.share;

import android.app.ListActivity;
import android.os.Bundle;

import com.veldatro.plugins.pushnotification.KeyConstants;
import com.veldatro.plugins.utilities.Util;

/**
 * Reads the text and file to share from the intent and opens the share dialog
 */
public class RGSocialShareActivity extends ListActivity implements KeyConstants {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String textToShare = getIntent().getStringExtra("msgToShare");
        String itemToShare = getIntent().getStringExtra("linkToShare");

        // An empty value is only logged, and the share still goes ahead with it.
        if (textToShare == null || textToShare.isEmpty()) {
            Util.showErrorLog("RGSocialShareActivity->>textToShare String is Empty");
        }

        if (itemToShare == null || itemToShare.isEmpty()) {
            Util.showErrorLog("RGSocialShareActivity->>itemToShare String is Empty");
        }

        // An image share needs a path to a file that exists. A missing or empty path, or one that
        // no longer exists, falls back to sharing the text alone.
        if (itemToShare == null || itemToShare.isEmpty() || !Util.isFileExists(itemToShare)) {
            RGSocialShareManager.sharePlainText(this, textToShare, null);
        } else {
            RGSocialShareManager.shareImage(this, textToShare, itemToShare, null);
        }

    }
}
