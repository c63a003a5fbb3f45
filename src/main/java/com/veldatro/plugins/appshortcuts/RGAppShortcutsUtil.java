package com.veldatro.plugins.appshortcuts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

import java.util.Collections;
import java.util.List;

public class RGAppShortcutsUtil {

    /**
     * Creates Dynamic Short for the you app in Android. Have a look
     * on Android Documentation for more details in Dynamic Shortcuts
     * Dynamic Shortcuts are supported in API Level 25 and above
     *
     * @param context   - Activity context
     * @param id        - String (id for short)
     * @param shortLbl  - String Label for Short Cut
     * @param longLbl   - String Long Label
     * @param imageName -Image name which is in asset folder
     */
    public static void setDynamicShortcut(Context context, String id, String shortLbl, String longLbl, String imageName) {
        // Assets for shortcut icons are looked up under the rg_short_cut_icons folder, so
        // imageName is a file name relative to it, e.g. "star.png" becomes
        // "rg_short_cut_icons/star.png".
        String path = "rg_short_cut_icons/" + imageName;
        setDynamicShortcut(context, id, shortLbl, longLbl, Util.getBitmapFromAsset(context, path));
    }

    /**
     * Creates Dynamic Short for the you app in Android. Have a look
     * on Android Documentation for more details in Dynamic Shortcuts
     * Dynamic Shortcuts are supported in API Level 25 and above
     *
     * @param context Activity context
     * @param id      String (id for short)
     * @param shortLbl String Label for Short Cut
     * @param longLbl  String Long Label
     * @param image "Icon/Bitmap to show in Short Cut"
     */
    public static void setDynamicShortcut(Context context, String id, String shortLbl, String longLbl, Bitmap image) {
        try {
            // ShortcutManager exists only from API 25, so older devices and a null context return
            // before it is looked up.
            if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                RGPluginsLog.d("RGAppShortcutsUtil", "Shortcuts does not support");
                return;
            }
            ShortcutManager systemService = context.getSystemService(ShortcutManager.class);

            // The shortcut is built before the null check on the service; any failure here is
            // caught below and the call does nothing.
            ShortcutInfo shortcutInfo = buildShortCut(context, id, shortLbl, longLbl, image);
            if (systemService != null)
                systemService.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes Already created Dynamic Shortcut
     *
     * @param context  - Activity context
     * @param shortcutId - String (ShortCut Id which Removed)
     */
    public static void removeDynamicShortcut(Context context, String shortcutId) {
        try {
            if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                RGPluginsLog.d("RGAppShortcutsUtil", "Shortcuts does not support");
                return;
            }
            ShortcutManager systemService = context.getSystemService(ShortcutManager.class);

            if (systemService != null) systemService.removeDynamicShortcuts(Collections.singletonList(shortcutId));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes All Already Dynamic Short Cut Created
     *
     * @param context Activity Context
     */
    public static void removeAllDynamicShortcut(Context context) {
        try {
            if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                RGPluginsLog.d("RGAppShortcutsUtil", "Shortcuts does not support");
                return;
            }
            ShortcutManager systemService = context.getSystemService(ShortcutManager.class);

            if (systemService != null) systemService.removeAllDynamicShortcuts();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks If The Short Cut Is Already Created
     * @param context - Activity context
     * @param shortcutId - Short Cut id
     * @return - returns True If its created False otherwise
     */
    public static boolean isShortcutAlreadyExist(Context context, String shortcutId) {
        try {
            if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                RGPluginsLog.d("RGAppShortcutsUtil", "Shortcuts does not support");
                return false;
            }

            ShortcutManager systemService = context.getSystemService(ShortcutManager.class);

            if (systemService != null) {
                List<ShortcutInfo> list = systemService.getDynamicShortcuts();
                for (ShortcutInfo si : list) {
                    // Ids are compared ignoring case, so "Shop" and "shop" count as the same
                    // shortcut here although the platform treats them as distinct.
                    if (si.getId().equalsIgnoreCase(shortcutId))
                        return true;
                }

                list = systemService.getDynamicShortcuts();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Also returned when the service is missing or the lookup throws, so false does not prove
        // the shortcut is absent.
        return false;
    }

    /**
     * Returns Short cut clicked id
     *
     * @param context Activity context
     * @return the short cut id which you clicked in case of multiple short cut you have
     * created
     */
    public static String getClickedShortIconId(Context context) {
        // The id is written by RGShortcutLaunchActivity when a shortcut is tapped; it stays until
        // resetClickedShortIconValueInPref clears it.
        String appShortCutID=null;
        if (context != null) {
            appShortCutID = Util.getStringFromPref(context, "RG_App_Shortcut_ID");
        }

        // Null is mapped to an empty string, so callers only need to test for empty.
        return appShortCutID == null ? "" : appShortCutID;
    }

    /**
     * Reset the clicked short cut id value in sharedpref to empty
     *
     * @param context Activity context
     */
    public static void resetClickedShortIconValueInPref(Context context) {
        // Stores an empty string rather than removing the key, which getClickedShortIconId reports
        // the same as no click.
        if (context != null)
            Util.putStringInSharedPref(context, "RG_App_Shortcut_ID", "");
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    @SuppressLint("ObsoleteSdkInt")
    private static ShortcutInfo buildShortCut(Context context, String id, String shortLbl, String longLbl, Bitmap originalBitmap) {
        // Guard repeats the caller's API check so this helper alone never touches API 25 classes
        // on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Intent launchIntent = Util.getLaunchIntentOfGame(context);
            Intent intent = getIntent(context, id);
            Icon icon = Icon.createWithBitmap(originalBitmap);
            // The system starts the intents as a back stack: the game launches first and the
            // shortcut activity sits on top, records the id and finishes, leaving the game in
            // front.
            return new ShortcutInfo.Builder(context, id)
                    .setShortLabel(shortLbl)
                    .setLongLabel(longLbl)
                    .setIcon(icon)
                    .setIntents(
                            new Intent[]{launchIntent, intent}) // first intent is the game's launch intent
                    .build();

        }

        return null;
    }

    private static Intent getIntent(Context context, String id) {

        Intent intent = new Intent();
        // The explicit class makes the shortcut open RGShortcutLaunchActivity, which reads the
        // RG_App_Shortcut_ID extra set below.
        intent.setClass(context, RGShortcutLaunchActivity.class);
        intent.putExtra("RG_App_Shortcut_ID", id);
        // Shortcut intents need an action; ACTION_VIEW is used for that.
        intent.setAction(Intent.ACTION_VIEW);

        return intent;
    }
}
