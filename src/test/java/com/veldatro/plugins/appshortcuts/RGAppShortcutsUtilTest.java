/*
 * Exercises RGAppShortcutsUtil against Robolectric's ShortcutManager on a started
 * UnityPlayerActivity: creating shortcuts from an asset name or a bitmap, looking them up and
 * removing them, the launch activity that records a tapped id, an icon missing from the assets,
 * and an API level below 25. Checks read the manager's dynamic shortcut list directly through the
 * shortcut helper.
 */
package com.veldatro.plugins.appshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Build;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RGAppShortcutsUtilTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /**
     * Any small bitmap will do as the icon for the bitmap overload of setDynamicShortcut.
     */
    private static Bitmap icon() {
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    /**
     * Throws AssertionError naming the id, so a missing shortcut fails the test with a readable
     * message instead of a null.
     */
    private ShortcutInfo shortcut(String id) {
        for (ShortcutInfo info : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        throw new AssertionError("no shortcut " + id);
    }

    @Test
    public void setCheckAndRemoveDynamicShortcuts() {
        // One shortcut comes from an asset file name and one from a bitmap, so both overloads are
        // covered.
        RGAppShortcutsUtil.setDynamicShortcut(activity, "shop", "Shop", "Open the shop", "shop.png");
        RGAppShortcutsUtil.setDynamicShortcut(activity, "play", "Play", "Play now", icon());
        assertTrue(RGAppShortcutsUtil.isShortcutAlreadyExist(activity, "shop"));
        assertTrue("ids compare ignoring case", RGAppShortcutsUtil.isShortcutAlreadyExist(activity, "SHOP"));

        ShortcutInfo shop = shortcut("shop");
        assertEquals("Shop", shop.getShortLabel().toString());
        assertEquals("Open the shop", shop.getLongLabel().toString());
        Intent[] intents = shop.getIntents();
        assertEquals("the game first, the shortcut activity on top", 2, intents.length);
        assertEquals(UnityPlayerActivity.class.getName(), intents[0].getComponent().getClassName());
        assertEquals(RGShortcutLaunchActivity.class.getName(), intents[1].getComponent().getClassName());
        assertEquals("shop", intents[1].getStringExtra("RG_App_Shortcut_ID"));

        // Removing one id leaves the other shortcut in place; removeAll then clears what is left.
        RGAppShortcutsUtil.removeDynamicShortcut(activity, "shop");
        assertFalse(RGAppShortcutsUtil.isShortcutAlreadyExist(activity, "shop"));
        assertTrue(RGAppShortcutsUtil.isShortcutAlreadyExist(activity, "play"));

        RGAppShortcutsUtil.removeAllDynamicShortcut(activity);
        assertFalse(RGAppShortcutsUtil.isShortcutAlreadyExist(activity, "play"));
    }

    @Test
    public void aTapStoresTheShortcutIdUntilReset() {
        RGAppShortcutsUtil.setDynamicShortcut(activity, "daily", "Daily", "Daily reward", icon());
        // Index 1 is the RGShortcutLaunchActivity intent, the one that carries the shortcut id.
        Intent tap = shortcut("daily").getIntents()[1];

        Activity launched = Robolectric.buildActivity(RGShortcutLaunchActivity.class, tap).setup().get();
        // The launch activity finishes at once, after it has stored the id that
        // getClickedShortIconId then reads.
        assertTrue(launched.isFinishing());
        assertEquals("daily", RGAppShortcutsUtil.getClickedShortIconId(activity));

        // A launch without an id keeps the last clicked one.
        Robolectric.buildActivity(RGShortcutLaunchActivity.class, new Intent(activity, RGShortcutLaunchActivity.class)).setup();
        assertEquals("daily", RGAppShortcutsUtil.getClickedShortIconId(activity));

        // After a reset the stored id reads as an empty string, not null.
        RGAppShortcutsUtil.resetClickedShortIconValueInPref(activity);
        assertEquals("", RGAppShortcutsUtil.getClickedShortIconId(activity));
    }

    @Test
    public void anIconMissingFromTheAssetsMakesNoShortcut() {
        // Looked up as rg_short_cut_icons/<name>; no such asset exists here.
        RGAppShortcutsUtil.setDynamicShortcut(activity, "ghost", "Ghost", "No icon", "missing.png");
        // The missing asset makes setDynamicShortcut add nothing, and the call does not throw.
        assertFalse(RGAppShortcutsUtil.isShortcutAlreadyExist(activity, "ghost"));
    }

    @Test
    public void belowApi25ShortcutsAreNotSupported() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is changed through reflection and restored in
        // finally, so that later tests see the real level even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            RGAppShortcutsUtil.setDynamicShortcut(activity, "old", "Old", "Old device", icon());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Checked after the real level is back; the list stays empty because nothing was added
        // while the level read 24.
        assertTrue(activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
    }
}
