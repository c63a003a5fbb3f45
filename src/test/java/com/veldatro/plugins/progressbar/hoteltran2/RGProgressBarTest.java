/*
 * Tests the bottom loading bar with a scooter image, shown by a static call that keeps the current
 * view in a static field. Showing twice must leave one bar in the content frame. The drawn bar is
 * checked for the scale and position of its images and for the order of its draw calls. Rapid
 * repeated shows, and destroys straight after a show, must leave no more than one animation thread
 * alive, counted as threads started after a snapshot whose stacks mention RGProgressBar.
 */
package com.veldatro.plugins.progressbar.hoteltran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RGProgressBarTest {

    /**
     * A fresh activity per test, taken through its lifecycle so its content frame exists.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /**
     * Blank images encoded as PNG bytes, so only their pixel sizes matter.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Counts every ProgressBarView child of content, so a bar left over from an earlier show would
     * make the count 2.
     */
    private int barsShown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int bars = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBarView) {
                bars++;
            }
        }
        return bars;
    }

    /** The animation thread raises its run flag itself; a destroy before that would not stop it. */
    private static void awaitAnimation(ProgressBarView view) throws InterruptedException {
        // shouldDraw is read by reflection and unboxed; up to 250 polls 2 ms apart.
        for (int i = 0; i < 250 && !(Boolean) ReflectionHelpers.getField(view, "shouldDraw"); i++) {
            Thread.sleep(2);
        }
        assertTrue("animation started", ReflectionHelpers.<Boolean>getField(view, "shouldDraw"));
    }

    /** Animation threads alive now that were not among the earlier ones. */
    private static long animationLoops(Set<Thread> earlier) {
        // Only threads missing from the snapshot count. The test's own thread would match the
        // substring, since its stack names RGProgressBarTest, but it is in the snapshot.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !earlier.contains(thread.getKey())
                && Arrays.toString(thread.getValue()).contains(RGProgressBar.class.getName())).count();
    }

    @Test
    public void showReplacesAnyEarlierBarAndDestroyRemovesIt() throws Exception {
        // Taken before any bar is shown, so only animation threads started by this test are
        // counted.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        RGProgressBar.show(activity, png(1080, 26), png(198, 198));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, barsShown());
        // Read after the idle, so it is the view the show just made.
        awaitAnimation(RGProgressBar.progressBarView);

        // The second show replaces the first bar rather than adding one.
        RGProgressBar.show(activity, png(1080, 26), png(198, 198));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, barsShown());
        awaitAnimation(RGProgressBar.progressBarView);
        Bitmap target = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        RGProgressBar.progressBarView.draw(new Canvas(target));
        // Legacy graphics: the target's description lists what was drawn on it. On the 320 x 470
        // screen the bar is 26 * 470 / 720 = 16 px high along the bottom, the scooter 129 px square
        // standing on the bottom edge.
        String[] drawn = shadowOf(target).getDescription().split("\\n");
        // 454 = 470 - 16: the 16 px high bar touches the bottom edge across the full 320 px width.
        assertTrue(drawn[1], drawn[1].contains("scaled to 320 x 16") && drawn[1].contains("translate=0.0 454.0"));
        // 341 = 470 - 129: the scooter's top, with its bottom on the bottom edge.
        assertTrue(drawn[2], drawn[2].contains("scaled to 129 x 129") && drawn[2].contains(" 341.0}"));
        List<String> order = new ArrayList<>();
        // Records the order of the draw calls instead of drawing: each bitmap by its width, each
        // Rect fill as "fill".
        RGProgressBar.progressBarView.draw(new Canvas(target) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                order.add(bitmap.getWidth() + " wide");
            }

            @Override
            public void drawRect(Rect rect, Paint paint) {
                order.add("fill");
            }
        });
        assertEquals("the fill goes under the scooter", List.of("320 wide", "fill", "129 wide"), order);

        // Shown again at once, time after time: each replaced bar's loop ends.
        byte[] bar = png(1080, 26), scooter = png(198, 198);
        for (int i = 0; i < 5; i++) {
            // No looper idle and no wait between shows, so each show replaces a bar whose thread
            // may not have started yet.
            RGProgressBar.show(activity, bar, scooter);
        }
        // 200 ms for the replaced loops to end before threads are counted.
        Thread.sleep(200);
        assertEquals("one animation loop", 1, animationLoops(earlier));

        RGProgressBar.destroy(activity);
        // Idling runs the posted removal, after which content holds no bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, barsShown());

        // Destroyed at once, before the animation thread may have run; again and again, as that
        // is a race.
        for (int i = 0; i < 20; i++) {
            RGProgressBar.show(activity, bar, scooter);
            RGProgressBar.destroy(activity);
            Thread.sleep(100);
            // 100 ms after each destroy, no animation thread started by this test may remain.
            assertEquals("no animation loop", 0, animationLoops(earlier));
        }
    }
}
