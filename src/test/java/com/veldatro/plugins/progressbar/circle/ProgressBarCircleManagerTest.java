/*
 * Tests the static manager for the rotating circle bar in a real activity. Images and layout are
 * set once, then the bar is shown, drawn, hidden and removed, and show and hide are raced while
 * the single shared view is checked for staying attached and drawing after a quick hide and show.
 * A separate test builds ProgressBarCircle directly, draws it twice by hand, and reads the
 * rotation of each layer from Robolectric's bitmap description. The manager's static view is
 * cleared before every test.
 */
package com.veldatro.plugins.progressbar.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.progressbar.RGProgressBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The screen is Robolectric's default 320 x 470 px; the content frame under it is 320 x 414. */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarCircleManagerTest {

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Before
    public void forgetTheSharedView() {
        // Clears the view the manager keeps statically, so this test's activity gets a view of its
        // own.
        ReflectionHelpers.setStaticField(ProgressBarCircleManager.class, "progressBarView", null);
    }

    @Test
    public void circleBarShowsCentredAndHides() throws Exception {
        // One image to rotate with direction 0, then a separate image, then 3, passed as they
        // stand.
        ProgressBarCircleManager.setImagesAndLayout(activity, new String[]{"native/spin_108.png"}, "native/cap_54.png", new int[]{0}, 3);
        assertTrue(ProgressBarCircleManager.isImagesAlreadyInitialized());
        ProgressBarCircleManager.showProgressBar(activity, "center", 0);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        RGProgressBarView view = (RGProgressBarView) content.getChildAt(content.getChildCount() - 1);
        // The rotating image, 108 px wide, is scaled by 320 / 1080 to 32 px.
        assertEquals(160 - 16, view.bitmapLeft);
        assertEquals(207 - 16, view.bitmapTop);
        for (int i = 0; i < 250 && !view.shouldDraw; i++) {
            Thread.sleep(2);
        }
        assertTrue("drawing started", view.shouldDraw);
        assertTrue(ProgressBarCircleManager.isProgressBarRunning());
        CountDownLatch backgroundTask = new CountDownLatch(1);
        // AsyncTask.execute queues on the shared serial executor. Had the draw loop taken that
        // executor, the latch would not count down within the 2 s below.
        AsyncTask.execute(backgroundTask::countDown);
        assertTrue("background tasks such as downloads still run", backgroundTask.await(2, TimeUnit.SECONDS));

        ProgressBarCircleManager.hideProgressBar(activity);
        // The draw flag falls as soon as hide returns; the manager's running state follows only
        // after the draw thread exits, hence the wait below.
        assertFalse(view.shouldDraw);
        for (int i = 0; i < 250 && view.isProgressBarRunning; i++) {
            Thread.sleep(2);
        }
        assertFalse(ProgressBarCircleManager.isProgressBarRunning());
        // Removal from content waits on main-looper work, so up to 200 ms of it is run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(-1, content.indexOfChild(view));

        // Hidden at once, before the draw thread may have run; again and again, as that is a race.
        for (int i = 0; i < 20; i++) {
            // Idling attaches the view, but the hide follows before the draw thread may have
            // raised its flag.
            ProgressBarCircleManager.showProgressBar(activity, "center", 0);
            shadowOf(Looper.getMainLooper()).idle();
            ProgressBarCircleManager.hideProgressBar(activity);
            Thread.sleep(50);
            // The test's view variable is checked, so the same view object is reused on every
            // show.
            assertFalse(view.shouldDraw || ProgressBarCircleManager.isProgressBarRunning());
        }
        ProgressBarCircleManager.showProgressBar(activity, "center", 0);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        ProgressBarCircleManager.hideProgressBar(activity);
        // A show right after a hide must win: after the looper runs, the view is in content and
        // drawing.
        ProgressBarCircleManager.showProgressBar(activity, "center", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("shown again right after the hide", content.indexOfChild(view) >= 0 && view.shouldDraw);
        ProgressBarCircleManager.hideProgressBar(activity);
    }

    @Test
    public void layersTurnByTheirOwnDirectionAndUnreadImagesAreSkipped() {
        // Step 0 falls back to 2 degrees a frame; direction 0 turns forward, anything else back.
        ProgressBarCircle view = new ProgressBarCircle.Builder().setContext(activity)
                .setImagePathsToRotate(new String[]{"native/spin_108.png", "native/missing.png", "native/spin_108.png"})
                .setRotationDirection(new int[]{0, 0, 7}).setRotationDegree(0)
                .setScreenWidth(320).setScreenHeight(470).build();
        // No draw thread is started here; the flag is raised directly and draw is called by hand.
        view.shouldDraw = true;
        // The first draw goes to a throwaway canvas; only the second draw's description is
        // examined.
        view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        Bitmap target = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(target));

        // Legacy graphics: the target's description lists what was drawn on it, one bitmap a line.
        String[] drawn = shadowOf(target).getDescription().split("\\n");
        assertEquals(3, drawn.length);
        // Rotation is about 16, 16, the centre of the 108 px image after scaling to 32 px;
        // direction 7 turns the same 2 degrees the other way.
        assertTrue(drawn[1], drawn[1].contains("rotate 2.0 16.0 16.0"));
        assertTrue(drawn[2], drawn[2].contains("rotate -2.0 16.0 16.0"));
    }
}
