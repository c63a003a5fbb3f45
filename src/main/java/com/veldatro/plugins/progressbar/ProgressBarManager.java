package com.veldatro.plugins.progressbar;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.veldatro.plugins.progressbar.frame.ProgressBarFrame;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

/**
 * This class is an entry point to the Progress Bar Plugin from Unity.
 * This path is used to handle all APIs that needs to be called by the game developer.
 */
public class ProgressBarManager implements RGDebugTags {
    /**
     * One shared view for the whole process. The first successful initialisation wins.
     */
    private static RGProgressBarView progressBarView;

    /**
     * Initialise Progress bar Manager
     * Right now we are supporting only Frame Progress Bar.
     *
     * @param context                   The context used to display of the progress bar
     * @param timeInSecToCompleteAnimation Time in seconds to complete one loop
     * @param images                    Array of images as string with , (comma - seperated)
     */
    public static void setImageAndLayoutForFrameProgressBar(Context context, int timeInSecToCompleteAnimation, String images) {
        // Later calls with other images are ignored. Null or empty images leave the view null, so
        // showProgressBar refuses to run.
        if (progressBarView == null) { // to initialize only once
            RGPluginsLog.importantLog("RGProgressBar->ProgressBarFrameManager()->>Initializing ProgressBar View Start");
            if (images != null && !images.isEmpty()) {
                String[] imageNames = images.split(",");
                progressBarView = new ProgressBarFrame(context, Util.getScreenWidth(context), Util.getScreenHeight(context), timeInSecToCompleteAnimation, imageNames);
            }
        }
    }

    /**
     * Start Showing the Progress Bar
     * @param context UnityContext
     * @param position Frame Progress Bar Location
     * @param padding Padding to consider while changing the position
     */
    public static void showProgressBar(final Context context, final String position, final int padding) {
        if (progressBarView == null) {
            RGPluginsLog.importantLog("RGProgressBar->Please set images first");
            return;
        }
        if (isProgressBarRunning()) {
            RGPluginsLog.importantLog("RGProgressBar->Progress Bar is already running");
            return;
        }
        RGPluginsLog.importantLog("RGProgressBar->Start Showing Progress bar");
        ((Activity) context).runOnUiThread(new Runnable() { // perform in UI thread
            @Override
            public void run() {
                ViewGroup contentViewGroup = ((ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content));
                // Guards against adding the same view twice when it was shown before.
                if (contentViewGroup.indexOfChild(progressBarView) < 0) {
                    contentViewGroup.addView(progressBarView);
                }
                progressBarView.isProgressBarRunning = true;
                // The position uses the content size at this moment, so it follows the current
                // orientation.
                progressBarView.resetPosition(position, padding, contentViewGroup.getWidth(), contentViewGroup.getHeight());
                progressBarView.drawProgressBar();
            }
        });
    }

    /**
     * Hide the progress Bar
     * @param context UnityContext
     */
    public static void hideProgressBar(Context context) {
        try {
            ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (progressBarView != null) {
                // Drawing stops first; the view itself is taken out 100 ms later on the content
                // frame, unless it was shown again in the meantime.
                stopProgressBar();
                final ViewGroup frame = (ViewGroup) decor.findViewById(android.R.id.content);

                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (frame != null && progressBarView != null && !progressBarView.isProgressBarRunning) {
                            frame.removeView(progressBarView);
                        }
                    }
                }, 100);
                progressBarView.isProgressBarRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop the drawing operation inside canvas
     */
    private static void stopProgressBar() {
        progressBarView.shouldDraw = false;
    }

    public static boolean isImagesAlreadyInitialized() {
        return progressBarView != null;
    }

    /**
     * Check whether the progress bar is running or not
     *
     * @return true if progress bar is running otherwise false
     */
    public static boolean isProgressBarRunning() {
        return (progressBarView != null) ? progressBarView.isProgressBarRunning : false;
    }
}
