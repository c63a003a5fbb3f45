/*
 * Tests RGVideoPlayer's static controls on a UnityPlayerActivity: playVideo adds a
 * VideoSurfaceView to the window's decor view, and pause, resume, stop and the end of the video
 * act on that view's MediaPlayer. setUp clears the player's static instance and registers media
 * info with ShadowMediaPlayer for the URI each file name resolves to, so prepare succeeds. A view
 * whose video cannot be opened is checked for surviving pause and resume, and an old API level is
 * checked to start playback with no help from the test.
 */
package com.veldatro.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * GL does not render here, so the renderer never gets its surface; where it would prepare and
 * start the player, the test does that itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RGVideoPlayerTest {

    /**
     * JUnit makes a new test object per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Before
    public void setUp() {
        // The player keeps the context of its first call for good; start each test afresh.
        ReflectionHelpers.setStaticField(RGVideoPlayer.class, "instance", null);
        // There are no raw resources here, so every name resolves to resource id 0.
        Uri video = Uri.parse("android.resource://" + activity.getPackageName() + "/0");
        // MediaInfo(5000, 0) gives a 5000 ms video with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private VideoSurfaceView playOnScreen(Activity activity, String fileName) throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The new view is appended after the existing children, so it sits at index before.
        int before = decor.getChildCount();
        RGVideoPlayer.playVideo(activity, fileName);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, decor.getChildCount());
        VideoSurfaceView view = (VideoSurfaceView) decor.getChildAt(before);
        // Until something prepares and starts the player, isPlaying is false.
        assertFalse("not started before the surface exists", RGVideoPlayer.isPlaying());
        view.mediaPlayer.prepare();
        view.mediaPlayer.start();
        return view;
    }

    @Test
    public void playPauseResumeAndStop() throws Exception {
        VideoSurfaceView view = playOnScreen(activity, "intro.mp4");
        MediaPlayer player = view.mediaPlayer;
        assertTrue(RGVideoPlayer.isPlaying());

        RGVideoPlayer.pauseVideo();
        assertFalse(RGVideoPlayer.isPlaying());
        RGVideoPlayer.resumeVideo();
        assertTrue(RGVideoPlayer.isPlaying());

        RGVideoPlayer.stopVideo(activity);
        // Idling runs the removal posted to the main thread before the view's parent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RGVideoPlayer.isPlaying());
        // END is the state a released player is in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(null, view.getParent());
    }

    @Test
    public void theEndOfTheVideoTakesItOffTheScreenAndReleasesThePlayer() throws Exception {
        VideoSurfaceView view = playOnScreen(activity, "outro.mp4");
        MediaPlayer player = view.mediaPlayer;
        // Fires the player's completion callback as if the video had played to its end.
        shadowOf(player).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, view.getParent());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // The same in another activity, one that plays after the first.
        Activity other = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // playOnScreen checks that the view goes into the second activity's decor view, and its
        // completion removes it from there too.
        view = playOnScreen(other, "outro.mp4");
        shadowOf(view.mediaPlayer).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, view.getParent());
    }

    @Test
    public void aViewWhoseVideoCannotBeOpenedPausesAndResumesWithoutCrashing() {
        Uri missing = Uri.parse("android.resource://" + activity.getPackageName() + "/1");
        // Resource id 1 is registered to fail with an IOException, so the view's player cannot
        // open its video.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, missing), new IOException("no such video"));
        VideoSurfaceView view = new VideoSurfaceView(activity, missing.toString());
        // The test has no assertions; it passes when onPause and onResume throw nothing.
        view.onPause();
        view.onResume();
    }

    @Test
    public void onOldSystemsAPausedVideoGoesOnWhenResumed() {
        int sdk = Build.VERSION.SDK_INT;
        // On API 13 playVideo starts playback by itself after idling, and a pause followed by
        // resume leaves it playing; the level is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
        try {
            RGVideoPlayer.playVideo(activity, "old.mp4");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(RGVideoPlayer.isPlaying());
            RGVideoPlayer.pauseVideo();
            RGVideoPlayer.resumeVideo();
            assertTrue(RGVideoPlayer.isPlaying());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
