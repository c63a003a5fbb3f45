/*
 * Drives the static frame-animation progress bar manager in a real activity under Robolectric.
 * Images are set, the bar is shown at a named spot, and the tests check where the view lands in
 * the content frame, that its draw thread starts and stops, and that hiding removes it once the
 * main looper has run. The race tests fire show and hide back to back, then count live threads
 * whose stacks mention ProgressBarFrame against a snapshot taken first. Every test starts with the
 * manager's static view cleared. The last two tests build ProgressBarFrame directly to check
 * placement and scaling arithmetic.
 */
package com.veldatro.plugins.progressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.progressbar.frame.ProgressBarFrame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

/** The screen is Robolectric's default 320 x 470 px; the content frame under it is 320 x 414. */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarManagerTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own activity; setup() takes
     * it through create, start and resume, so android.R.id.content exists when the tests look it
     * up.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /**
     * Without this reset a test would be handed the view made for an earlier test's activity, and
     * the child lookups in content would not find it.
     */
    @Before
    public void forgetTheSharedView() {
        // The manager keeps its first view for the whole process.
        ReflectionHelpers.setStaticField(ProgressBarManager.class, "progressBarView", null);
    }

    /** The draw thread raises shouldDraw itself; stopping before it has would leave it running. */
    static void awaitDrawing(RGProgressBarView view) throws InterruptedException {
        // Polls at most 250 times, 2 ms apart, so about half a second passes before the assertion
        // below fails.
        for (int i = 0; i < 250 && !view.shouldDraw; i++) {
            Thread.sleep(2);
        }
        assertTrue("drawing started", view.shouldDraw);
    }

    @Test
    public void frameBarShowsAtItsPositionAndHides() throws Exception {
        ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 3, "native/spin_108.png,native/cap_54.png");
        // The padding of 5 is applied unscaled here: the expected top is exactly 5 and the left is
        // 320 - 32 - 5 = 283.
        ProgressBarManager.showProgressBar(activity, "right_top", 5);
        // Runs the posted work on the main looper, so the view is attached before content is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The bar is looked for as the newest child of the content frame.
        RGProgressBarView view = (RGProgressBarView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(ProgressBarManager.isProgressBarRunning());
        // The first frame, 108 px wide, is scaled by 320 / 1080 to 32 px.
        assertEquals(320 - 32 - 5, view.bitmapLeft);
        assertEquals(5, view.bitmapTop);
        // Hiding is tested only after the draw thread is known to be running.
        awaitDrawing(view);

        // Hiding clears the running state and the view's draw flag at once, before any looper work
        // runs.
        ProgressBarManager.hideProgressBar(activity);
        assertFalse(ProgressBarManager.isProgressBarRunning());
        assertFalse(view.shouldDraw);
        // Removing the view from content happens through main-looper work, so up to 200 ms of it
        // is run before checking that the view has gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(-1, content.indexOfChild(view));
    }

    /** Frame draw threads alive now that were not among the earlier ones. */
    private static long drawLoops(Set<Thread> earlier) {
        // Keeps only threads missing from the snapshot whose stack frames, joined as text, contain
        // the ProgressBarFrame class name; threads that were already alive never count.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !earlier.contains(thread.getKey())
                && Arrays.toString(thread.getValue()).contains(ProgressBarFrame.class.getName())).count();
    }

    @Test
    public void hideOrShowRightAfterTheOtherLeavesTheLastOneInForce() throws Exception {
        // Snapshot of every live thread, so threads left by the runner or by earlier tests are not
        // counted as draw loops.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        // Two frames in 1 s: a draw thread wakes every 500 ms.
        ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 1, "native/spin_108.png,native/cap_54.png");
        ViewGroup content = activity.findViewById(android.R.id.content);
        RGProgressBarView view = null;
        // Hidden at once, before the draw thread may have run; again and again, as that is a race.
        for (int i = 0; i < 20; i++) {
            // No looper idle between show and hide, so the hide can arrive before the new draw
            // thread has raised its flag.
            ProgressBarManager.showProgressBar(activity, "center", 0);
            view = (RGProgressBarView) content.getChildAt(content.getChildCount() - 1);
            ProgressBarManager.hideProgressBar(activity);
            Thread.sleep(10);
            // 10 ms after each hide, neither the view's flag nor the manager may still report
            // drawing.
            assertFalse(view.shouldDraw || ProgressBarManager.isProgressBarRunning());
        }
        // One second covers two of the 500 ms wake-ups, so a draw thread that outlived its hide
        // would still show up in the count below.
        Thread.sleep(1000);
        assertEquals(0, drawLoops(earlier));

        ProgressBarManager.showProgressBar(activity, "center", 0);
        // Waiting 50 ms puts the new draw thread in its sleep, so the hide and show below both
        // land while it sleeps.
        Thread.sleep(50); // its draw thread is asleep by now
        ProgressBarManager.hideProgressBar(activity);
        ProgressBarManager.showProgressBar(activity, "center", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The view from the loop is the same object shown now, so the manager reuses its single
        // view across shows and the quick hide did not remove it.
        assertTrue("still shown", content.indexOfChild(view) >= 0);
        Thread.sleep(1000);
        // Exactly one draw thread: the thread of the hidden show must not survive next to the
        // thread of the new one.
        assertEquals("one draw thread", 1, drawLoops(earlier));
        ProgressBarManager.hideProgressBar(activity);
    }

    @Test
    public void noImagesMeansNoBarAndTheFirstImagesStay() throws Exception {
        // An empty image list leaves the images unset, and the show below then adds no child to
        // content.
        ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 3, "");
        assertFalse(ProgressBarManager.isImagesAlreadyInitialized());
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        ProgressBarManager.showProgressBar(activity, "center", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, content.getChildCount());

        ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 3, "native/spin_108.png");
        // Once images are set, this second call changes nothing: the position below still comes
        // from the 108 px frame.
        ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 3, "native/cap_54.png");
        ProgressBarManager.showProgressBar(activity, "right_top", 0);
        // The second show must not add a second child.
        ProgressBarManager.showProgressBar(activity, "right_top", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one bar however often shown", children + 1, content.getChildCount());
        RGProgressBarView view = (RGProgressBarView) content.getChildAt(children);
        // 320 - 32 = 288 with padding 0; the 54 px image would have scaled to 16 px and given 304.
        assertEquals("placed by the 108 px frame (32 px), not the later 54 px one", 320 - 32, view.bitmapLeft);
        awaitDrawing(view);
        ProgressBarManager.hideProgressBar(activity);
    }

    @Test
    public void positionsByName() {
        // A 1080 x 720 screen leaves sizes unscaled, so the expected positions use the raw 100 x
        // 40 bitmap.
        ProgressBarFrame view = new ProgressBarFrame(activity, 1080, 720, 0, null);
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        String[] names = {"RIGHT_TOP", "right_bottom", "left_bottom", "left_top", "center", "middle"};
        // With padding 5: right is 1080 - 100 - 5 = 975, bottom 720 - 40 - 5 = 675, and the centre
        // is (1080 - 100) / 2 = 490 by (720 - 40) / 2 = 340. Upper case "RIGHT_TOP" is placed like
        // right_top, and "middle" is placed like "center".
        int[][] expected = {{975, 5}, {975, 675}, {5, 675}, {5, 5}, {490, 340}, {490, 340}};
        for (int i = 0; i < names.length; i++) {
            // The same view is placed again for each name, so each position is computed from the
            // arguments, not from the previous placement.
            view.setPosition(bitmap, names[i], 5, 1080, 720);
            assertEquals(names[i], expected[i][0], view.bitmapLeft);
            assertEquals(names[i], expected[i][1], view.bitmapTop);
        }
    }

    @Test
    public void heightsScaleByScreenHeightAsWidthsByWidth() {
        // Against the 1080 x 720 reference, a 540 x 1440 screen halves widths and doubles heights.
        new ProgressBarFrame(activity, 540, 1440, 0, null);
        // The frame built above is discarded, yet the static scale functions use its screen size:
        // 100 × 540 / 1080 = 50 and 100 × 1440 / 720 = 200.
        assertEquals(50f, RGProgressBarView.getScaledWidth(100), 0.001f);
        assertEquals(200f, RGProgressBarView.getScaledHeight(100), 0.001f);
    }
}
