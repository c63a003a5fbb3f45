/*
 * Checks two spinner views built straight from PNG bytes, with no manager involved. Each view's
 * draw loop is started and awaited, the view is drawn once onto a 320 x 470 bitmap, and the lines
 * of Robolectric's legacy bitmap description are read for the scale and translation of each image
 * drawn. The monster-truck view is also placed at a corner, and it is stopped by clearing its draw
 * flag.
 */
package com.veldatro.plugins.progressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.progressbar.monstertruck.ProgressBarView_MT;
import com.veldatro.plugins.progressbar.shadowstrike2.ProgressBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The screen is Robolectric's default 320 x 470 px, so sizes scale by 320 / 1080. */
@RunWith(RobolectricTestRunner.class)
public class SpinnerViewsTest {

    /**
     * A new activity for each test, taken through its lifecycle by setup().
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /**
     * Encodes a blank image of the given size as PNG bytes, so the views get images whose pixel
     * sizes are known.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Legacy graphics: the target's description lists what was drawn on it, one bitmap a line. */
    private static String[] drawn(RGProgressBarView view) {
        // The target matches the screen size, so positions in the description are in screen
        // pixels.
        Bitmap target = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(target));
        return shadowOf(target).getDescription().split("\\n");
    }

    @Test
    public void monsterTruckSpinnerPlacesItsImagesAndRunsUntilStopped() throws Exception {
        ProgressBarView_MT view = new ProgressBarView_MT(activity, png(108, 108), png(200, 40));
        // The circle, 108 px, scales to 32 px square; padding 5 scales to 1.
        view.resetPosition("right_bottom", 5, 320, 414);
        assertEquals(320 - 32 - 1, view.bitmapLeft);
        assertEquals(414 - 32 - 1, view.bitmapTop);

        view.drawProgressBar();
        // Up to 250 polls 2 ms apart for the draw thread to report that it runs.
        for (int i = 0; i < 250 && !view.isProgressBarRunning; i++) {
            Thread.sleep(2);
        }
        assertTrue(view.isProgressBarRunning);
        String[] drawn = drawn(view);
        // 287 = 320 - 32 - 1 and 381 = 414 - 32 - 1, the placed corner from above.
        assertTrue(drawn[1], drawn[1].contains("scaled to 32 x 32") && drawn[1].contains("translate 287.0 381.0"));
        // The second image is drawn with the same translation as the circle, so it sits on the
        // circle's top-left corner.
        assertTrue("the text sits on the circle's corner: " + drawn[2], drawn[2].contains("post=[translate 287.0 381.0]"));

        // Clearing the draw flag alone is enough to end the loop, which then drops
        // isProgressBarRunning.
        view.shouldDraw = false;
        for (int i = 0; i < 250 && view.isProgressBarRunning; i++) {
            Thread.sleep(2);
        }
        assertFalse(view.isProgressBarRunning);
    }

    @Test
    public void shadowstrikeSpinnerSitsAtTheTopRight() throws Exception {
        // The screen is given as 320 x 470 here, and no position or padding is passed.
        ProgressBarView view = new ProgressBarView(activity, 320, 470, png(108, 108));
        view.drawProgressBar();
        for (int i = 0; i < 250 && !view.shouldDraw; i++) {
            Thread.sleep(2);
        }
        assertTrue(view.shouldDraw);
        String[] drawn = drawn(view);
        // The flag is cleared right after the one draw, so the draw thread ends when the test
        // does.
        view.shouldDraw = false;
        // Two lines: the line before the first drawn image, then the single spinner image.
        assertEquals(2, drawn.length);
        // 287 = 320 - 32: the spinner touches the right edge and the top, with no padding.
        assertTrue(drawn[1], drawn[1].contains("scaled to 32 x 32") && drawn[1].contains("translate 287.0 0.0"));
    }
}
