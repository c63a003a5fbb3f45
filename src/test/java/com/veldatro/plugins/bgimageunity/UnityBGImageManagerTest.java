/*
 * Tests UnityBGImageManager, which keeps a single background view in static state and adds it over
 * the activity's content. Each test hands it PNG bytes, shows and hides it, and advances the main
 * looper by hand: idle(0) runs only posted work that is due now, while idle(200) also covers the
 * delayed removal that hiding or re-initializing schedules. The checks are the content view's
 * child count and the shown bitmap's size and drawing description.
 */
package com.veldatro.plugins.bgimageunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** The screen is Robolectric's default 320 x 470 px. */
@RunWith(RobolectricTestRunner.class)
public class UnityBGImageManagerTest {

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @After
    public void hideLeftovers() {
        // The manager keeps its view in static state; leave nothing initialized for the next test.
        if (UnityBGImageManager.isImageAlreadyInitialized()) {
            UnityBGImageManager.hideBackgroudImage(activity);
            idle(200);
        }
    }

    /**
     * idleFor moves the looper's clock forward and runs every task that falls due within that
     * span; with 0 only tasks that are already due run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A blank PNG of the given size, the encoded form initializeBackgroundImage takes; only its
     * dimensions matter to these tests.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * While shown, the background view is the newest child of the content view, so the checks read
     * the last child.
     */
    private View lastChild() {
        return content().getChildAt(content().getChildCount() - 1);
    }

    /** Graphics here are Robolectric's legacy ones: a bitmap records how it was drawn in its description. */
    private Bitmap shownBitmap() {
        return ((BitmapDrawable) lastChild().getBackground()).getBitmap();
    }

    @Test
    public void initializeShowAndHideTheBackgroundOverTheContent() {
        UnityBGImageManager.initializeBackgroundImage(activity, png(100, 50));
        int before = content().getChildCount();

        // Showing adds exactly one view, whose bitmap is scaled and cropped to the full 320 x 470
        // screen.
        UnityBGImageManager.showBackgroudImage(activity);
        idle(0);
        assertEquals(before + 1, content().getChildCount());
        assertEquals(320, shownBitmap().getWidth());
        assertEquals(470, shownBitmap().getHeight());

        UnityBGImageManager.showBackgroudImage(activity);
        idle(0);
        assertEquals("shown once only", before + 1, content().getChildCount());

        UnityBGImageManager.hideBackgroudImage(activity);
        // Hide and then show with no idle between: once 200 ms have passed, the view is still
        // there and the content holds exactly one added child.
        UnityBGImageManager.showBackgroudImage(activity);
        idle(200);
        assertEquals("shown again before its removal ran", before + 1, content().getChildCount());

        UnityBGImageManager.hideBackgroudImage(activity);
        idle(200);
        // Once the removal has run, the content is back to its starting count and the manager no
        // longer counts as initialized.
        assertEquals(before, content().getChildCount());
        assertFalse(UnityBGImageManager.isImageAlreadyInitialized());
    }

    @Test
    public void theImageCoversTheScreenByTheLargerRatioAndIsCroppedAroundItsCentre() {
        // 100 x 50: ratios 3.2 and 9.4, so 9.4 (float) gives 939 x 469, centred at left (320 - 939) / 2.
        UnityBGImageManager.initializeBackgroundImage(activity, png(100, 50));
        UnityBGImageManager.showBackgroudImage(activity);
        idle(0);
        String wide = shadowOf(shownBitmap()).getDescription();
        // Left is (320 - 939) / 2 = -619 / 2, which integer division truncates to -309; top is
        // (470 - 469) / 2 = 0.
        assertTrue(wide, wide.contains("scaled to 939 x 469") && wide.endsWith(" at (-309,0)"));
        // Hidden and idled before the next image, so the second case starts with nothing shown.
        UnityBGImageManager.hideBackgroudImage(activity);
        idle(200);

        // 10 x 100: ratios 32 and 4.7, so 32 gives 320 x 3200, centred at top (470 - 3200) / 2.
        UnityBGImageManager.initializeBackgroundImage(activity, png(10, 100));
        UnityBGImageManager.showBackgroudImage(activity);
        idle(0);
        String tall = shadowOf(shownBitmap()).getDescription();
        // Top is -2730 / 2 = -1365 and left is (320 - 320) / 2 = 0, so the middle band of the tall
        // image stays on screen.
        assertTrue(tall, tall.contains("scaled to 320 x 3200") && tall.endsWith(" at (0,-1365)"));
    }

    @Test
    public void initializingAgainWhileShownReplacesTheShownView() {
        UnityBGImageManager.initializeBackgroundImage(activity, png(100, 50));
        UnityBGImageManager.showBackgroudImage(activity);
        idle(0);
        View first = lastChild();
        int withFirst = content().getChildCount();

        // Initializing again while shown schedules the old view's removal and leaves the new image
        // initialized but not yet shown, so after the delay the count is one lower.
        UnityBGImageManager.initializeBackgroundImage(activity, png(50, 100));
        idle(200);
        assertEquals("old view removed", withFirst - 1, content().getChildCount());
        assertTrue("new view kept", UnityBGImageManager.isImageAlreadyInitialized());

        UnityBGImageManager.showBackgroudImage(activity);
        idle(0);
        // Showing puts up a different view from the first one, bringing the count back to what it
        // was with the first view on screen.
        assertEquals(withFirst, content().getChildCount());
        assertNotSame(first, lastChild());

        // Shown at once, before the old view's removal has run.
        View second = lastChild();
        // The second view is on screen here; the immediate show must put up a fresh view while the
        // old one still waits for removal, and once 200 ms have passed only the new one is left.
        UnityBGImageManager.initializeBackgroundImage(activity, png(100, 50));
        UnityBGImageManager.showBackgroudImage(activity);
        idle(200);
        assertEquals(withFirst, content().getChildCount());
        assertNotSame(second, lastChild());
    }
}
