package com.veldatro.plugins.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * A custom view class that can be used to show the Progress bar
 * You can override this class to create multiple type of  progress bars.
 */
public abstract class  RGProgressBarView extends View{
    // this will make a difference in changing the position in NAV BAR & Without NAV BAR
    public int padding;
    /**
     * These are static, so every instance shares them and the last constructed view sets them.
     */
    private static float scaleFactorForWidth, scaleFactorForHeight;
    protected Paint paintBitmap;
    public float progressBarCenterX, progressBarCenterY;
    public int bitmapTop, bitmapLeft;
    public boolean shouldDraw;
    public boolean isProgressBarRunning;

    public RGProgressBarView(Context context, int screenWidth, int screenHeight) {
        super(context);
        // Default inset in pixels. The fields are public for the manager and subclasses.
        padding = 5;

        // set the scale factor
        scaleFactorForWidth = getScaleFactorWidth(context, 1080, screenWidth);
        // Width scales against a 1080 reference. For example, a 2160-wide screen gives a factor of
        // 2.0, so getScaledWidth(50) returns 100.
        scaleFactorForHeight = getScaleFactorHeight(context, 720, screenHeight);

        paintBitmap = new Paint();
        paintBitmap.setDither(true);
        paintBitmap.setAntiAlias(true);
        paintBitmap.setFilterBitmap(true);
    }

    /**
     * Abstract Method for which we need to implement the draw operation
     */
    public abstract void drawProgressBar();
    /**
     * Responsible to provide a scaled height as per the device height
     *
     * @param length  required length for view
     * @return final scaled height
     */
    public static float getScaledHeight(float length) {
        return length * scaleFactorForHeight;
    }

    /**
     * Responsible to provide a scaled width as per the device width
     *
     * @param length  required width for view
     * @return final scaled width
     */
    public static float getScaledWidth(float length) {
        return length * scaleFactorForWidth;
    }

    /**
     * Calculate scaling factor for height
     */
    protected float getScaleFactorHeight(Context context, int phoneHeight, int screenHeight) {
        return ((float) screenHeight / (float) phoneHeight);
    }

    /**
     * Calculate scaling factor for width
     */
    protected float getScaleFactorWidth(Context context, int phoneWidth, int screenWidth) {
        return ((float) screenWidth / (float) phoneWidth);
    }

    /**
     * Set the bitmap Position
     * @param bitmapToDraw Array of Bitmaps to consider while setting position
     * @param position Location provided from Unity
     * @param padding Padding to ignore according to the Navigation Bar
     * @param screenWidth
     * @param screenHeight
     */
    public void setPosition(Bitmap[] bitmapToDraw,String position,int padding, int screenWidth,int screenHeight) {
        if(bitmapToDraw!=null) {
            for (int i = 0; i < bitmapToDraw.length; i++) {
                // Each bitmap is positioned in turn, so the stored position ends up based on the
                // last one.
                setPosition(bitmapToDraw[i],position, padding, screenWidth,screenHeight);
            }
        }
    }

    /**
     * Set the position based on the Position and Screen Dimensions
     * @param bitmap
     * @param position
     * @param padding
     * @param screenWidth
     * @param screenHeight
     */
    public void setPosition(Bitmap bitmap,String position,int padding, int screenWidth,int screenHeight) {
        if(bitmap == null){
            RGPluginsLog.d("RGProgressBar->setPosition->>bitmap is null, returning");
            return;
        }
        RGPluginsLog.d("Progress Bar Position: " + position + ", Padding: " + padding);
        // Matching ignores case. An unknown name leaves bitmapLeft and bitmapTop unchanged, and a
        // null name throws.
        switch (position.toLowerCase()) {
            case "right_top":
                // Example: a 1080 screen, a 100-wide bitmap and padding 5 give left = 975.
                bitmapLeft = screenWidth - bitmap.getWidth() - padding;
                bitmapTop = padding;
                break;

            case "right_bottom":
                bitmapLeft = screenWidth - bitmap.getWidth() - padding;
                bitmapTop = screenHeight - bitmap.getHeight() - padding;
                break;

            case "left_bottom":
                bitmapLeft = padding;
                bitmapTop = screenHeight - bitmap.getHeight() - padding;
                break;

            case "left_top":
                bitmapLeft = padding;
                bitmapTop = padding;
                break;

            case "center":
                // Center ignores padding and uses integer halves, so odd sizes lose half a pixel.
                bitmapLeft = (screenWidth / 2) - (bitmap.getWidth() / 2);
                bitmapTop = (screenHeight / 2) - (bitmap.getHeight() / 2);
                break;
        }
    }

    /**
     * Method to reset the locations while changing the device orientation
     * Override this method if you want to reset the drawing coordinates while changing the orientation
     * @param position Location provided from Unity
     * @param padding Padding to ignore according to the Navigation Bar
     * @param screenWidth
     * @param screenHeight
     */
    public abstract void resetPosition(String position, int padding, int screenWidth, int screenHeight);
}
