package com.veldatro.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

/** Other apps on the device, for the share lists. */
public final class ShareApps {

    private ShareApps() {}

    /** Installs an app whose activity accepts ACTION_SEND for the given MIME type. */
    public static void install(Context context, String pkg, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
        // The package manager must know the activity before a filter can be added to it.
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit activity intents only match filters that have CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A malformed MIME type throws here.
        filter.addDataType(type);
        pm.addIntentFilterForActivity(component, filter);
    }
}
