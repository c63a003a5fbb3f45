/*
 * Draws a spinner made of asset images that each turn about a shared center, with an optional
 * still image painted over them. The nested builder gathers the images, the direction for each
 * image and the step angle, and the private constructor loads and scales every image once.
 * drawProgressBar starts a background thread that only calls postInvalidate every 20 ms. Each
 * resulting onDraw paints the current angles and then advances them, so the spin speed follows the
 * redraw rate. The thread and onDraw share the shouldDraw and isProgressBarRunning flags inherited
 * from the base view.
 */
package com.veldatro.plugins.progressbar.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class ProgressBarCircle extends RGProgressBarView implements RGDebugTags {

    private Bitmap bitmapNotRotate;
    private RotationDirection[] rotationDirections;
    private float rotationDegree;
    private int[] rotateDegrees;
    private Bitmap[] bitmapsToRotate;
    /**
     * Static, so it holds the raw width of whichever image any instance read last;
     * resizeProgressBarImage uses it right after readBitmapFromPath sets it.
     */
    private static int baseBitmapRotateWidth;
    private Matrix matrixProgressBar = new Matrix();
    private Thread progressBarThread;

    /**
     * Collects settings for the private constructor; fields left unset keep Java defaults (null or
     * 0), which the constructor turns into fallbacks.
     */
    static class Builder {
        int[] rotationDirections;
        Context context;
        String[] imagePathsToRotate;
        String imagePathNotToRotate;
        int screenWidth, screenHeight;
        int rotationDegree;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setImagePathsToRotate(final String[] imagePathsToRotate) {
            this.imagePathsToRotate = imagePathsToRotate;
            return this;
        }

        public Builder setImagePathNotToRotate(final String imagePathNotToRotate) {
            this.imagePathNotToRotate = imagePathNotToRotate;
            return this;
        }

        public Builder setScreenWidth(final int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        public Builder setScreenHeight(final int screenHeight) {
            this.screenHeight = screenHeight;
            return this;
        }

        /**
         * Entries match the rotating images by index: 0 means Forward and any other value means
         * Reverse; a missing entry falls back to Forward.
         */
        public Builder setRotationDirection(final int[] rotationDirections) {
            this.rotationDirections = rotationDirections;
            return this;
        }

        public Builder setRotationDegree(final int rotationDegree) {
            this.rotationDegree = rotationDegree;
            return this;
        }

        public ProgressBarCircle build() {
            return new ProgressBarCircle(this);
        }

    }

    public enum RotationDirection {
        Forward, Reverse
    }

    private ProgressBarCircle(final Builder builder) {
        super(builder.context, builder.screenWidth, builder.screenHeight);
        // Degrees added per frame; zero or negative falls back to 2, so at about 50 frames a
        // second the images turn near 100 degrees a second.
        this.rotationDegree = builder.rotationDegree > 0 ? builder.rotationDegree : 2.0f;
        // With no rotating paths, all arrays and the still image stay null, and onDraw then draws
        // nothing.
        if (null != builder.imagePathsToRotate) {
            this.bitmapsToRotate = new Bitmap[builder.imagePathsToRotate.length];
            this.rotationDirections = new RotationDirection[builder.imagePathsToRotate.length];
            this.rotateDegrees = new int[builder.imagePathsToRotate.length];
            for (int i = 0; i < builder.imagePathsToRotate.length; i++) {
                Bitmap bitmap = this.readBitmapFromPath(builder.context, builder.imagePathsToRotate[i]);
                // A path that fails to load leaves its slot null in every array; onDraw skips null
                // slots, so the other images still spin.
                if (null != bitmap) {
                    if (null != builder.rotationDirections && builder.rotationDirections.length > i) {
                        this.rotationDirections[i] = builder.rotationDirections[i] == 0 ? RotationDirection.Forward : RotationDirection.Reverse;
                    } else {
                        this.rotationDirections[i] = RotationDirection.Forward;
                    }
                    this.bitmapsToRotate[i] = bitmap;
                    this.rotateDegrees[i] = 0;
                }
            }
            // Read after the rotating images; a failed read leaves the overlay null, and onDraw
            // then leaves it out.
            this.bitmapNotRotate = this.readBitmapFromPath(builder.context, builder.imagePathNotToRotate);
        }
    }

    private Bitmap readBitmapFromPath(Context context, String imagePath) {
        Bitmap bitmap = Util.readBitmapFromAssets(context, imagePath);
        if (null != bitmap) {
            // Kept before resizing so the scaled size comes from the asset's own width.
            baseBitmapRotateWidth = bitmap.getWidth();
            bitmap = this.resizeProgressBarImage(bitmap);
            // Each successful read overwrites the pivot, so the image read last sets the center
            // that all rotating images turn about.
            this.progressBarCenterX = bitmap.getWidth() / 2.0f;
            this.progressBarCenterY = bitmap.getHeight() / 2.0f;
            this.padding = (int) getScaledWidth(this.padding);
        } else {
            RGPluginsLog.d("RGProgressbar.ProgressBarCircle()->>Unable to read image from StreamingAssets folder: " + imagePath);
        }
        return bitmap;
    }

    @Override
    public void resetPosition(final String position, final int padding, final int screenWidth, final int screenHeight) {
        this.setPosition(this.bitmapsToRotate, position, padding, screenWidth, screenHeight);
    }

    @Override
    public void drawProgressBar() {
        // Ticks about every 20 ms, near 50 frames a second, until shouldDraw is cleared or a later
        // call replaces this thread. The flags are raised before the thread starts, so a hide right
        // after this stops it.
        shouldDraw = true;
        isProgressBarRunning = true;
        progressBarThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (shouldDraw && progressBarThread == Thread.currentThread()) {
                    try {
                        Thread.sleep(20);
                        postInvalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e){
                        e.printStackTrace();
                    }
                }
                // Only the current thread clears the flag, so an older thread that ends after a
                // restart cannot mark the newer run as stopped.
                if (progressBarThread == Thread.currentThread())
                    isProgressBarRunning = false;
            }
        });
        progressBarThread.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (this.shouldDraw && null != this.bitmapsToRotate) {
                for (int i = 0; i < this.bitmapsToRotate.length; i++) {
                    if (null != this.bitmapsToRotate[i]) {
                        // Reset for each image so every transform starts from identity: rotate
                        // about the bitmap center first, then move to the screen position; the
                        // reverse order would turn the image around the wrong point.
                        this.matrixProgressBar.reset();
                        this.matrixProgressBar.postRotate(this.rotateDegrees[i], this.progressBarCenterX, this.progressBarCenterY);
                        this.matrixProgressBar.postTranslate(this.bitmapLeft, this.bitmapTop);
                        canvas.drawBitmap(this.bitmapsToRotate[i], this.matrixProgressBar, this.paintBitmap);
                        // Painted inside the loop after each rotating image, so it stays on top of
                        // every layer.
                        if (null != this.bitmapNotRotate) {
                            canvas.drawBitmap(this.bitmapNotRotate, this.bitmapLeft, this.bitmapTop, this.paintBitmap);
                        }
                        // The angle advances once per onDraw, not once per timer tick, so any
                        // extra redraw also moves the spinner; for example, Reverse with step 2
                        // gives 0, -2, -4 over three draws.
                        this.rotateDegrees[i] += this.rotationDirections[i] == RotationDirection.Forward ? this.rotationDegree : -this.rotationDegree;
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The result is a square whose two sides both come from the stored base width, so a non-square
     * asset is stretched to fit.
     */
    private Bitmap resizeProgressBarImage(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, (int) getScaledWidth(baseBitmapRotateWidth),
                (int) getScaledWidth(baseBitmapRotateWidth), true);
    }
}
