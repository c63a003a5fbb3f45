package com.veldatro.plugins.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;

/**
 * OpenGL ES 2 surface that owns a MediaPlayer and hands it to VideoRender for drawing.
 * setZOrderOnTop puts it above the window contents.
 */
public class VideoSurfaceView extends GLSurfaceView {

    private VideoRender renderer;
    MediaPlayer mediaPlayer = null;

    public VideoSurfaceView(Context context, String urlPath) {
        super(context);
        // Any failure is only printed, which can leave the renderer null. The player is created
        // before setDataSource, so it can be non-null yet have no data source.
        try {
            // Set up the context

            setEGLContextClientVersion(2);
            setZOrderOnTop(true);
            // Create a media player
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(urlPath));
            renderer = new VideoRender(context);
            renderer.setMediaPlayer(mediaPlayer);

            // Set the Renderer for drawing on the GLSurfaceView
            setRenderer(renderer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        System.out.println("resume");
        // Nothing to resume when the player or renderer failed to build or the player was released.
        if (mediaPlayer == null || renderer == null)
            return;
        // On the GL thread, hand the player to the renderer and start playback
        queueEvent(new Runnable() {
            public void run() {
                renderer.setMediaPlayer(mediaPlayer);
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }

            }
        });

        super.onResume();
    }

    @Override
    public void onPause() {

        System.out.println("pause");
        // Nothing to pause when the player or renderer failed to build or the player was released.
        if (mediaPlayer == null || renderer == null)
            return;
        // Pauses right away on the calling thread and again on the GL thread through the queue,
        // before the GL thread is paused.
        mediaPlayer.pause();
        queueEvent(new Runnable() {
            public void run() {
                mediaPlayer.pause();

            }
        });
        super.onPause();
    }
}
