/*
 * Keeps one full-size View, in static fields shared by all calls, whose background is a
 * screen-sized copy of a decoded image, and adds it to or removes it from the activity's content
 * frame. initializeBackgroundImage must run before showBackgroudImage, which otherwise only logs.
 * Hiding marks the view hidden at once and removes it after a delay.
 */
package com.veldatro.plugins.bgimageunity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class UnityBGImageManager {

    private static final String TAG = "UnityBGImageManager->>";
    private static View viewForBackground;
    /**
     * Set true only once the add has run on the UI thread, and false on hide; it makes initialize
     * hide the previous view first.
     */
    private static boolean isViewAlreadyShown = false;

    public static void initializeBackgroundImage(Context context, byte[] imageBytes) {
        // The hide call captures the current view before a new one is assigned below, so its
        // delayed removal drops only the old view and leaves the new field value alone.
        if (isViewAlreadyShown) {
            hideBackgroudImage(context);
        }

        // imageBytes must be non-null and decodable, or the bitmap's size cannot be read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        float widthSFactor = getScaleFactorWidth(context, bitmap.getWidth());
        float heightSFactor = getScaleFactorHeight(context, bitmap.getHeight());
        float scaleFactor;
        // The larger factor makes the image cover the screen on both axes, e.g. a 1000x1000 image
        // on a 1080x1920 screen gives 1.08 and 1.92, so 1.92 is used and the width overflows.
        if (heightSFactor > widthSFactor)
            scaleFactor = heightSFactor;
        else
            scaleFactor = widthSFactor;

        bitmap = Util.resizeBitmap(bitmap, scaleFactor);

        // The result is exactly the screen's size, so the view's background needs no further
        // scaling.
        Bitmap finalBitmap = getResizedBitmap(bitmap, Util.getScreenWidth(context), Util.getScreenHeight(context));

        viewForBackground = new View(context);
        viewForBackground.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewForBackground.setBackgroundDrawable(new BitmapDrawable(context.getResources(), finalBitmap));
    }

    public static void showBackgroudImage(final Context context) {
        if (viewForBackground != null && !isViewAlreadyShown) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final ViewGroup layout = (ViewGroup) ((ViewGroup) ((Activity) context).getWindow().getDecorView()).findViewById(android.R.id.content);
                        // Repeated show calls posted before the flag is set add the view only
                        // once.
                        int pos = layout.indexOfChild(viewForBackground);
                        if (pos < 0) {
                            layout.addView(viewForBackground);
                        }
                        isViewAlreadyShown = true;
                    } catch(Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            RGPluginsLog.importantLog("showBackgroudImage->>viewForBackground is null");
        }
    }

    public static void hideBackgroudImage(Context context) {
        final ViewGroup layout = (ViewGroup) ((ViewGroup) ((Activity) context).getWindow().getDecorView()).findViewById(android.R.id.content);
        // remember which view to remove, a new one may be set before the delayed removal runs
        final View viewToRemove = viewForBackground;
        // The view counts as hidden at once; its removal runs 100 ms later on the layout's thread,
        // unless the same view was shown again in the meantime.
        isViewAlreadyShown = false;
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layout != null && viewToRemove != null && !(viewToRemove == viewForBackground && isViewAlreadyShown)) {
                    layout.removeView(viewToRemove);
                    if (viewForBackground == viewToRemove)
                        viewForBackground = null;
                }
            }
        }, 100);
    }

    /**
     * Stays true after hide until the delayed removal clears the field, which happens only if no
     * newer view replaced it.
     */
    public static boolean isImageAlreadyInitialized() {
        boolean isInitialized = false;
        if(viewForBackground!=null)
            isInitialized = true;

        return isInitialized;
    }

    private static float getScaleFactorWidth(Context context, int baseWidth) {
        float scaleFactor = (float) Util.getScreenWidth(context) / baseWidth;
        printLog("baseWidth: " +baseWidth+",ScreenWidth: "+Util.getScreenWidth(context)+", ScaleFactorWidth: "+scaleFactor);
        return scaleFactor;
    }

    private static float getScaleFactorHeight(Context context, int baseHeight) {
        float scaleFactor = (float) Util.getScreenHeight(context) / baseHeight;
        printLog("baseHeight: " +baseHeight+",ScreenHeight: "+Util.getScreenHeight(context)+", ScaleFactorHeight: "+scaleFactor);
        return scaleFactor;
    }

    private static Bitmap getResizedBitmap(Bitmap image, int canvasWidth, int canvasHeight) {
        Bitmap bckgImg = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bckgImg);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Only an overflowing side gets a negative offset, which centers it and crops both ends
        // equally, e.g. width 1920 on a 1080 canvas gives (1080 - 1920) / 2 = -420.
        int left = (canvasWidth < image.getWidth()) ? (canvasWidth - image.getWidth()) / 2 : 0;
        int top = (canvasHeight < image.getHeight()) ? (canvasHeight - image.getHeight()) / 2 : 0;
        canvas.drawBitmap(image, left, top, paint);
        // The input bitmap is recycled here, so callers must not use it after this returns.
        image.recycle();
        return bckgImg;
    }

    private static void printLog(String data) {
        RGPluginsLog.importantLog(TAG+data);
    }

}
