/*
 * Holds one shared circular progress bar view for the whole process and offers static calls to
 * create it, attach and start it, and stop and detach it. setImagesAndLayout must run first; later
 * calls leave the existing view untouched. showProgressBar adds the view to the activity's content
 * layout on the UI thread. hideProgressBar clears the drawing flags at once and removes the view a
 * little later.
 */
package com.veldatro.plugins.progressbar.circle;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class ProgressBarCircleManager implements RGDebugTags {

    /**
     * Static and never cleared, so the first set of images stays in use for every later show.
     */
    private static RGProgressBarView progressBarView;

    public static void setImagesAndLayout(Context context, String[] imagePathsToRotate, String imagePathNotToRotate, int[] rotateDirection, final int rotationDegree) {
        // Once the view is built, it is kept even if new paths, directions or step angles are
        // passed.
        if (null == progressBarView) {
            RGPluginsLog.importantLog("RGProgressBar->Initializing ProgressBar View Start");
            progressBarView = new ProgressBarCircle.Builder().setContext(context).setImagePathNotToRotate(imagePathNotToRotate).
                    setImagePathsToRotate(imagePathsToRotate).setRotationDirection(rotateDirection).setScreenHeight(Util.getScreenHeight(context))
                    .setScreenWidth(Util.getScreenWidth(context)).setRotationDegree(rotationDegree).build();
        }
    }

    public static boolean isImagesAlreadyInitialized() {
        return progressBarView != null;
    }
    /**
     * Show progress bar
     *
     * @param context  activity hosting the progress bar
     * @param position start position
     * @param padding  padding used when positioning the progress bar
     */
    public static void showProgressBar(final Context context, final String position, final int padding) {
        // The context must be an Activity, since it is cast to one for the UI thread and the
        // window.
        if (null == ProgressBarCircleManager.progressBarView) {
            RGPluginsLog.importantLog("RGProgressBar->Please set images first, progress bar view is null");
        } else if (progressBarView.isProgressBarRunning) {
            RGPluginsLog.importantLog("RGProgressBar->Progress Bar is already running");
        } else {
            RGPluginsLog.importantLog("RGProgressBar->Start Showing Progress bar");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup view = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                    ViewGroup layout = (ViewGroup) view.findViewById(android.R.id.content);
                    // After a hide, the view may still be attached until the delayed removal runs,
                    // so it is only added when missing.
                    if (layout.indexOfChild(progressBarView) < 0) {
                        layout.addView(progressBarView);
                    }
                    // Uses the content layout's current size, which is 0 until that layout has
                    // been measured.
                    progressBarView.resetPosition(position, padding, layout.getWidth(), layout.getHeight());
                    progressBarView.drawProgressBar();
                }
            });
        }
    }

    public static void hideProgressBar(final Context context) {
        try {
            final ViewGroup view = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (null != ProgressBarCircleManager.progressBarView) {
                // Drawing stops at once; the removal waits 100 ms so the draw thread can see the
                // flag and stop posting invalidates, and is skipped if the bar was shown again.
                ProgressBarCircleManager.stopProgressBar();
                final ViewGroup layout = (ViewGroup) view.findViewById(android.R.id.content);
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != layout && null != ProgressBarCircleManager.progressBarView && !ProgressBarCircleManager.progressBarView.isProgressBarRunning) {
                            layout.removeView(ProgressBarCircleManager.progressBarView);
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {  e.printStackTrace(); }
    }

    /**
     * Assumes the view exists; the only caller checks that first.
     */
    private static void stopProgressBar() {
        ProgressBarCircleManager.progressBarView.shouldDraw = false;
        ProgressBarCircleManager.progressBarView.isProgressBarRunning = false;
    }

    public static boolean isProgressBarRunning() {
        // Reports false when no view has been built.
        return null != ProgressBarCircleManager.progressBarView ? ProgressBarCircleManager.progressBarView.isProgressBarRunning : false;

    }
    public static void printLog(final String message) {
        RGPluginsLog.d("RG_Utils->", message);
    }
}
