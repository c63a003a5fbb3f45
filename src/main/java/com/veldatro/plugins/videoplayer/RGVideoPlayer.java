/*
 * Plays a raw-resource video over an activity's window and offers static pause, resume, stop and
 * status calls. playVideo builds the view through getVideoView on the UI thread and adds it to the
 * decor view. getVideoView picks an OpenGL VideoSurfaceView on API 14 and up, or a VideoView below
 * that, and records it in the static view field that every control method reads. A single lazily
 * created instance is the completion listener; when playback ends it calls stopVideo with the last
 * stored context, which releases the player and removes the view. The control methods do nothing
 * until playVideo has set view.
 */
package com.veldatro.plugins.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * The instance has no fields of its own. All player state lives in the static fields, and the
 * instance exists only to serve as the completion listener.
 */
public final class RGVideoPlayer implements MediaPlayer.OnCompletionListener {

    private static RGVideoPlayer instance;
    /**
     * Must be an Activity, because onCompletion hands it to stopVideo, which casts it. It is
     * replaced on every playVideo call.
     */
    private static Context context;
    /**
     * Set only by getVideoView. It stays set after stopVideo removes the view from the window and
     * is replaced by the next play.
     */
    private static View view = null;

    public static final String TAG = "RG_VideoPlayer: ";


    private RGVideoPlayer(Context context) {
        RGVideoPlayer.context = context;
    }

    /**
     * The instance is built once, but the context is overwritten on every call.
     */
    private static void createInstance(Context context) {
        if (instance == null) {
            instance = new RGVideoPlayer(context);
        }
        RGVideoPlayer.context = context;
    }

    public static void playVideo(final Context context, final String fileName) {

        // The instance must exist before getVideoView runs, because getVideoView registers it as
        // the completion listener. Each call stores its context, so onCompletion stops the video
        // using the context of the latest play.
        createInstance(context);
        // A non-Activity context throws ClassCastException here, before anything is shown.
        final Activity activity = (Activity) context;
        // Adding to the window must run on the UI thread, so getVideoView, and the player setup
        // inside it, also runs there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(getVideoView(context, fileName));
            }
        });
    }

    /**
     * For the surface view, pause is called only on a player that exists and is playing. A player
     * released by stopVideo is null, so this does nothing.
     */
    public static void pauseVideo() {
        if (null != view) {
            if (view instanceof VideoSurfaceView) {
                VideoSurfaceView tempView = ((VideoSurfaceView) view);
                if ((tempView.mediaPlayer != null) && (tempView.mediaPlayer.isPlaying())) {
                    tempView.mediaPlayer.pause();
                }
            } else if (view instanceof VideoView) {
                ((VideoView) view).pause();
            }
        }
    }

    /**
     * Restarts the surface view's player only when it exists and is not playing. After stopVideo
     * the player is null and this does nothing.
     */
    public static void resumeVideo() {
        if (null != view) {
            if (view instanceof VideoSurfaceView) {
                VideoSurfaceView tempView = ((VideoSurfaceView) view);
                if ((tempView.mediaPlayer != null) && (!tempView.mediaPlayer.isPlaying())) {
                    tempView.mediaPlayer.start();
                }
            } else if (view instanceof VideoView) {
                ((VideoView) view).start();
            }
        }
    }

    /**
     * Stops playback and releases the player, then removes the view from the decor view on the UI
     * thread. The "view" field still refers to the removed view afterwards, so later calls find it
     * without a player. Any exception is logged, not thrown.
     */
    public static void stopVideo(Context context) {
        try {
            if (null != view) {
                if (view instanceof VideoSurfaceView) {
                    VideoSurfaceView tempView = ((VideoSurfaceView) view);
                    // Only a playing player is stopped; playing, paused or finished, it is then
                    // released.
                    if ((tempView.mediaPlayer != null) && (tempView.mediaPlayer.isPlaying())) {
                        tempView.mediaPlayer.stop();
                    }
                    if (tempView.mediaPlayer != null) {
                        tempView.mediaPlayer.release();
                        tempView.mediaPlayer = null;
                    }
                } else if (view instanceof VideoView) {
                    ((VideoView) view).stopPlayback();
                }
                // The player has already been stopped on the calling thread; only the view removal
                // is posted to the UI thread.
                final Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ((ViewGroup) activity.getWindow().getDecorView()).removeView(view);
                    }
                });
            }
        } catch (IllegalStateException e) {
            RGPluginsLog.e(e);
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
    }

    /**
     * Returns false when there is no view, the player was released, or it is paused or finished.
     * For the surface view, true is returned only after isPlaying has been confirmed.
     */
    public static boolean isPlaying() {

        if (null != view) {
            if (view instanceof VideoSurfaceView) {
                VideoSurfaceView tempView = ((VideoSurfaceView) view);
                if ((tempView.mediaPlayer != null) && (tempView.mediaPlayer.isPlaying())) {
                    return tempView.mediaPlayer.isPlaying();
                }
            } else if (view instanceof VideoView) {
                return ((VideoView) view).isPlaying();
            }
        }

        return false;
    }

    /**
     * Resolves the resource URI, then builds a view by API level and stores it in view before
     * returning it.
     */
    public static View getVideoView(Context context, String fileName) {

        Log.d(TAG, TAG + "FileName: " + fileName);
        String extractedURL = getFilePathFromRawFolder(context, fileName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.d(TAG, TAG + "Playing Video with API >= 14");
            // If building the surface view or registering the listener throws, the trace is
            // printed and control falls to the null return, with view left unchanged.
            try {

                VideoSurfaceView mVideoSurfaceView = new VideoSurfaceView(context, extractedURL);
                mVideoSurfaceView.mediaPlayer.setOnCompletionListener(instance);
                view = mVideoSurfaceView;
                return mVideoSurfaceView;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The VideoView is started here directly. The surface-view path starts playback only
            // from VideoSurfaceView.onResume.
            Log.d(TAG, TAG + "Playing Video with API < 14");
            final VideoView videoView = new VideoView(context);
            videoView.setVideoURI(Uri.parse(extractedURL));
            videoView.requestFocus();
            videoView.setOnCompletionListener(instance);
            videoView.setZOrderOnTop(true);
            videoView.start();
            view = videoView;
            return videoView;
        }

        return null;
    }

    private static String getFilePathFromRawFolder(Context context, String fileName) {
        int id = 0;
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.indexOf('.'));
        }
        id = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
        if (id <= 0) {
            Log.d(TAG, "No resource found with name: " + fileName);
        }
        return "android.resource://" + context.getPackageName() + "/" + id;

    }

    /**
     * Both view types register the same instance, so either path ends here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "On Completion Listener Called, Video Finished, Removinf Video View from Main Window");
        // Uses the context stored by the latest createInstance call, not the player's own context.
        stopVideo(context);
    }

}
