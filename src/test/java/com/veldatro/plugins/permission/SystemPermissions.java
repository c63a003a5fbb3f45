package com.veldatro.plugins.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Plays the system's permission prompt: takes the request an activity (or its fragment) started,
 * and answers it the way the system does, through the activity's result with the names and grant
 * results, after updating what checkSelfPermission and the rationale check report.
 */
public final class SystemPermissions {

    /**
     * The platform starts permission requests with this action and carries the names and grant
     * results in these extras, so a request is recognized by the action alone.
     */
    private static final String ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private SystemPermissions() {}

    /** The next permission request the activity started, or null if there is none. */
    public static Intent takeRequest(Activity activity) {
        // A fragment's request may still be queued on the main looper, so run the looper first or
        // the request is not yet among the started activities.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next == null) {
            return null;
        }
        // Anything else started for a result fails here rather than being answered as a permission
        // request.
        assertEquals(ACTION, next.intent.getAction());
        return next.intent;
    }

    /** The next activity started that is not a permission request, or null. */
    public static Intent nextStartedOther(Activity activity) {
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && ACTION.equals(started.getAction()));
        return started;
    }

    public static List<String> names(Intent request) {
        assertNotNull("no permission request was made", request);
        // Fails if the intent has no names extra, since Arrays.asList does not take a null array.
        return Arrays.asList(request.getStringArrayExtra(NAMES));
    }

    /** What the system then reports as "show a rationale" for these permissions. */
    public static void rationale(Activity activity, boolean show, String... permissions) {
        for (String permission : permissions) {
            // Set per permission, so permissions not listed keep whatever the package manager
            // already reports.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    /** Answers the request: the permissions listed in granted are allowed, the others denied. */
    public static void answer(Activity activity, Intent request, String... granted) {
        List<String> allowed = Arrays.asList(granted);
        String[] names = request.getStringArrayExtra(NAMES);
        // Results line up with names by index, in the order the request listed them.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allowed.contains(names[i])) {
                // Grant or deny before the result is delivered, so checkSelfPermission called from
                // the callback already sees the new state.
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
                // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
                results[i] = 0;
            } else {
                shadowOf(activity.getApplication()).denyPermissions(names[i]);
                results[i] = -1;
            }
        }
        Intent data = new Intent().putExtra(NAMES, names).putExtra(RESULTS, results);
        // The request intent is passed back so the result is matched to the request code it was
        // started with.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        // Callbacks the result posts to the main thread have all run by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
