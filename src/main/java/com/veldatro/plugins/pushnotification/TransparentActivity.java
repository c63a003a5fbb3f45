package com.veldatro.plugins.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

/**
 * Receives notification taps: it opens the payload URL or the game, sends an acknowledgement, and
 * clears notifications.
 */
public class TransparentActivity extends Activity implements KeyConstants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onOpen(TransparentActivity.this,getIntent());
        finish();
    }

    /**
     * This method is called when the Message is Clicked.
     *
     * It retrieves the message string and either launches its Url in the browser, or opens
     * the Launch Activity of the Application.
     */
    public static void onOpen(final Context context, Intent intent) {
		String msg = intent.getStringExtra("message");
        // An intent without the "message" extra that showNotification writes is ignored.
        if (msg == null) {
            return;
        }
        PushNotificationData data = PushNotificationData.parsePushData(msg);
		if (data != null) {
			Intent i;
			try {
				if(data.url != null && !data.url.isEmpty()) {
                    i = getLaunchIntentForURL(data.url);
				}else{
				    i = getIntentToLaunchGame(context);
                }

				if (i != null) {
					// Launching through the application context needs FLAG_ACTIVITY_NEW_TASK. The
					// URL intent sets it; the package launch intent is used as returned.
					context.getApplicationContext().startActivity(i);
				} else {
                    RGPushNotification.showLog("Intent to launch is null");
                }
				
			} catch (Exception ex) {
                RGPushNotification.showErrorLog(ex.getMessage());
			}
		
			// Only remote pushes are acknowledged. The acknowledgement and the bookkeeping below
			// still run if the launch failed.
			if (!data.isLocalNotification) {
				sendAckToRelianceServer(context, data.pnid);
			}
            RGPushNotification.setIsGameOpenedFromPush(context,data.pnid);
			// Marks the stored payload as opened before the tray and counters are cleared.
			RGPushNotification.clearNotifications(context);
		}
	}

	/**
	 * Method is called when the PNP is clicked and no URL is found,
	 * so the launch Activity of the package will be launched.
	 * @param context
	 * @return
	 */
	private static Intent getIntentToLaunchGame(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }


	/**
	 * Method called When a PNP is clicked, And the PNP URL is not null so a Intent
	 * to Launch the URL is created and returned.
	 * @param url
	 * @return
	 */
	private static Intent getLaunchIntentForURL(String url) {
        if (url != null && !url.isEmpty()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return i;
        } else {
            Util.showLog("Url is Empty or null");
        }
		return null;
	}
	/**
	 * Sends an acknowledgement to the push notification server when the user opens a PNP message.
	 * @param context
	 * @param pnId
	 * This will be used to fetch the Push Notification Id
	 */
	private static void sendAckToRelianceServer(Context context, int pnId) {
		// Returns without sending when DeviceUtility.isADMAvailable() is true.
		if(DeviceUtility.isADMAvailable())
			return;
		// A negative pnId is skipped; pnId 0 is still sent.
		if(pnId < 0){
            RGPushNotification.showLog("PID is less than 0, So not sending Ack to server");
			return;
        }
        StringBuilder builder = new StringBuilder();
        // Expects the stored base URL to end with a separator, as in sendRegIdToRelianceServer.
        // flag is always 1 here.
        builder.append(RGPushNotification.getPushNotificationURL(context));
        builder.append("enterNotifyPushAndroid1.0.php");
        builder.append("?imi=");
        builder.append(DeviceUtility.getAndroidId(context));
        builder.append("&pid=");
        builder.append(pnId);
        builder.append("&flag=");
        builder.append(1);
        builder.append("&gid=");
        builder.append(RGPushNotification.getGameId(context));
			NetworkUtil.sendGetRequestToURL(
					builder.toString(), context);
		
	}

}
