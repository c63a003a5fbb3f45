/*
 * Plays a frame-by-frame progress animation from asset images, cycling through them so that one
 * full pass takes a set number of seconds. The constructor loads and scales every frame.
 * drawProgressBar starts a thread that calls postInvalidate once per frame interval, and onDraw
 * paints the next frame on each redraw. The thread and onDraw share the shouldDraw flag with the
 * base view.
 */
package com.veldatro.plugins.progressbar.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class ProgressBarFrame extends RGProgressBarView {

    private Bitmap[] bitmapArray;
    /**
     * Starts at -1 so the first pre-incremented draw shows frame 0.
     */
    private int lastDrawBitmapIndex = -1;
    private int timeInSecToCompleteAnimation;
    private Thread progressBarThread;

    public ProgressBarFrame(Context context, int screenWidth, int screenHeight, final int timeInSecToCompleteAnimation, final String[] imagesPath) {
        super(context, screenWidth, screenHeight);
        // Zero or negative falls back to 3 seconds for one full cycle.
        this.timeInSecToCompleteAnimation = timeInSecToCompleteAnimation > 0 ? timeInSecToCompleteAnimation : 3;
        if (null != imagesPath) {
            this.bitmapArray = new Bitmap[imagesPath.length];
            for (int i = 0; i < this.bitmapArray.length; i++) {
                Bitmap bitmap = Util.readBitmapFromAssets(context, imagesPath[i]);
                if (null != bitmap) {
                    // Scaled to a square based on the frame's own width; every successful frame
                    // overwrites the center, so the last frame loaded sets it.
                    bitmap = this.resizeProgressBarImage(bitmap, bitmap.getWidth());
                    this.progressBarCenterX = bitmap.getWidth() / 2f;
                    this.progressBarCenterY = bitmap.getHeight() / 2f;
                    this.bitmapArray[i] = bitmap;
                } else {
                    RGPluginsLog.d("RGProgressbar.ProgressBarFrame()->>Unable to read image from StreamingAssets folder: " + imagesPath[i]);
                }
            }
            // Scaled once here, after the loop, however many frames there are.
            this.padding = (int) getScaledWidth(this.padding);
            RGPluginsLog.importantLog("RGProgressBar->ProgressBarFrame->>Images Loaded Successfully, Size: " + this.bitmapArray.length);
        }else {
            RGPluginsLog.importantLog("RGProgressBar->ProgressBarFrame->>Images list is null");
        }
    }

    @Override
    public void drawProgressBar() {
        // With no frames, no thread starts and both flags stay as they were.
        if (null != this.bitmapArray && this.bitmapArray.length > 0) {
            // Spreads one cycle over the frames: 3 seconds over 30 frames gives 100 ms per frame.
            // The float division keeps fractions, so 2 seconds over 3 frames gives 666 ms.
            final int delayTimeInMillis = (int) (((float) this.timeInSecToCompleteAnimation / (this.bitmapArray.length)) * 1000);
            // Every call starts a new thread; an earlier one ends once shouldDraw turns false or a
            // later call replaces it. The flags are raised before the thread starts, so a hide
            // right after this stops it.
            shouldDraw = true;
            isProgressBarRunning = true;
            progressBarThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (shouldDraw && progressBarThread == Thread.currentThread()) {
                        try {
                            Thread.sleep(delayTimeInMillis);
                            postInvalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            progressBarThread.start();
        }
    }

    @Override
    public void resetPosition(String position, int padding, int screenWidth, int screenHeight) {
        if (null != this.bitmapArray && this.bitmapArray.length > 0) {
            // Positions the view by the first frame only, so all frames are taken to share its
            // size.
            this.setPosition(this.bitmapArray[0], position, padding, screenWidth, screenHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (this.shouldDraw && null != this.bitmapArray && this.bitmapArray.length > 0) {
                // Moves one frame per onDraw, so other redraws also advance the animation; with 4
                // frames the indices run 0, 1, 2, 3, 0.
                int index = (++this.lastDrawBitmapIndex) % this.bitmapArray.length;
                if (null != this.bitmapArray[index]) {
                    canvas.drawBitmap(this.bitmapArray[index], this.bitmapLeft, this.bitmapTop, this.paintBitmap);
                }else{
                    RGPluginsLog.importantLog("RGProgressBar->ProgressBarFrame.onDraw->>image is null at index: "+ index);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Both sides come from the given width, so the result is always square.
     */
    private Bitmap resizeProgressBarImage(Bitmap bitmap, int imageWidth) {
        return Bitmap.createScaledBitmap(bitmap, (int) getScaledWidth(imageWidth),
                (int) getScaledWidth(imageWidth), true);
    }
}
