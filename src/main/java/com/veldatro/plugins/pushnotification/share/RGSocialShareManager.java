package com.veldatro.plugins.pushnotification.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veldatro.plugins.socialshare.SocialClass;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to manage the actions for different social networks
 */
public class RGSocialShareManager implements RGDebugTags {

    private static final String TYPE_PLAIN_TEXT = "text/*";
    private static final String TYPE_IMAGE = "image/*";

    /**
     * Social sharing with text only
     *
     * @param currentContext Activity context
     * @param textToShare    text that we want to share
     * @param apkShortcode   package names (not used)
     * @return intent Social Share intent
     */
    public static Intent sharePlainText(Context currentContext, String textToShare, List<String> apkShortcode) {

        // The returned intent is only the query intent; the dialog builds a separate intent for
        // the chosen app.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(TYPE_PLAIN_TEXT);
        getDialog(currentContext, share, textToShare, null, TYPE_PLAIN_TEXT);

        return share;
    }

    /**
     * Start share dialog with text and image
     *
     * @param currentContext Activity context
     * @param textToShare    text that we want to share
     * @param imageUrl       path of the image file that we want to share
     * @param apkShortcode   package names (not used)
     * @return intent Social Share intent
     */
    public static Intent shareImage(Context currentContext, String textToShare, String imageUrl, List<String> apkShortcode) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(TYPE_IMAGE);
        getDialog(currentContext, share, textToShare, imageUrl, TYPE_IMAGE);

        return share;
    }

    /**
     * Show list of apps that respond to the intent
     *
     * @param context     Activity context
     * @param intent      share intent
     * @param textToShare text that we want to share
     * @param fileToShare path of the file to share, or null
     * @param mimeType    share type (plain text or image)
     */
    public static void getDialog(final Context context, Intent intent, final String textToShare, final String fileToShare, final String mimeType) {
        AlertDialog select;
        // Both branches build the same dialog; only the themed Builder constructor differs, since
        // it is not available below Honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            select = new AlertDialog.Builder(context).setTitle("Share via").setIcon(android.R.drawable.ic_menu_share).setAdapter(getShareOptionsList(intent, context), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog listdlg = (AlertDialog) dialog;
                    ListView list = listdlg.getListView();
                    // Reads the choice back from the dialog's own adapter, so the index always
                    // matches the list that was shown.
                    ResolveInfo item = (ResolveInfo) list.getAdapter().getItem(which);   // get the item they chose
                    launchIntent(context, item, mimeType, textToShare, fileToShare);
                    showLog("Clicked Item: " + item.loadLabel(context.getPackageManager()));
                    ((Activity) context).finish();

                }
            }).create();
        } else {
            select = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("Share via").setIcon(android.R.drawable.ic_menu_share).setAdapter(getShareOptionsList(intent, context), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog listdlg = (AlertDialog) dialog;
                    ListView list = listdlg.getListView();
                    ResolveInfo item = (ResolveInfo) list.getAdapter().getItem(which);   // get the item they chose
                    launchIntent(context, item, mimeType, textToShare, fileToShare);
                    showLog("Clicked Item: " + item.loadLabel(context.getPackageManager()));
                    ((Activity) context).finish();

                }
            }).create();
        }

        // Back or an outside tap cancels the list, and the host activity finishes with it.
        select.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ((Activity) context).finish();
            }
        });
        // Sets the dialog's animation style before show so it applies when the window appears.
        select.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
        select.show();
    }

    /**
     * launches the intent for specified content type
     *
     * @param currentContext Activity context
     * @param item           ResolveInfo
     * @param type           share of type (plain text or image)
     * @param textToShare    text that we want to share
     * @param fileToShare    path of the file to share, or null
     */
    private static void launchIntent(Context currentContext, ResolveInfo item, String type, String textToShare, String fileToShare) {

        ActivityInfo info = item.activityInfo;

        ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK lets the target start even after the calling activity finishes right after this
        // call.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        if (textToShare != null && !textToShare.isEmpty()) {
            Log.d("RG_PushNotification->", "Test To Share: " + textToShare);
            shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        } else {
            showLog("TextToShare is null or Empty");
        }
        // The file is shared through the app's FileProvider with a read grant; a null path just
        // leaves EXTRA_STREAM out.
        if (fileToShare != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, SocialClass.getUriFromFile(currentContext, fileToShare));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            showLog("File to share is null");
        }

        shareIntent.setComponent(name);
        // The type is set after setComponent; the explicit component decides the target, so the
        // type only describes the content.
        shareIntent.setType(type);
        currentContext.startActivity(shareIntent);
    }

    public static void showLog(String data) {
        RGPluginsLog.d("RG_PushNotification->", data);
    }

    /**
     * Get installed share options
     *
     * @param intent  Share intent
     * @param context Activity context
     * @return Share options
     */
    public static ArrayAdapter<ResolveInfo> getShareOptionsList(Intent intent, Context context) {
        // Every activity that matches the intent is listed, in the package manager's order, with
        // no filtering.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);

        final List<ResolveInfo> activityList = new ArrayList<ResolveInfo>();
        int len = resInfo.size();
        for (int i = 0; i < len; i++) {
            ResolveInfo info = resInfo.get(i);
            String packageName = info.activityInfo.packageName;
            Intent launchIntent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            launchIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));

            activityList.add(info);
        }
        return new RGSocialShareArrayAdapter(context, activityList);
    }
}
