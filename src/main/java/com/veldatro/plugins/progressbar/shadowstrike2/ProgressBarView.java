/*
 * Shows a single spinner image that turns 4 degrees per frame about its centre, placed at the top
 * of the screen near the right edge. The image is decoded from imagesData[0] and scaled to a
 * square whose side is its own width passed through getScaledWidth. drawProgressBar starts a
 * thread that requests a redraw every 20 ms while shouldDraw holds, and onDraw draws and turns the
 * image only while it is true. resetPosition does nothing, so the position set in the constructor
 * stays fixed.
 */
package com.veldatro.plugins.progressbar.shadowstrike2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.progressbar.hoteltran2.RGProgressBar;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

public class ProgressBarView extends RGProgressBarView implements RGDebugTags {

	public int right;
	/**
	 * Five reference pixels, scaled in the constructor.
	 */
	private int padding = 5;
	
	private float rotateDegrees;

	/**
	 * Never assigned, so it stays 0 and the image sits at the top edge.
	 */
	private int bitmapTop;
	
	private int bitmapLeft;
	
	private Bitmap bitmapProressBar;
	
	private Matrix matrixProgressBar = new Matrix();
	
	private float progressBarCenterX;
	
	private float progressBarCenterY;
	
	private static int baseProgressBarWidth;

	public ProgressBarView(Context context, int screenWidth, int screenHeight, byte[]... imagesData) {
		super(context, screenWidth, screenHeight);
		
		bitmapProressBar = BitmapFactory.decodeByteArray(imagesData[0], 0, imagesData[0].length);
		RGPluginsLog.importantLog("ProgressBarView->First Image Loaded Successfully, Height:"+bitmapProressBar.getHeight());
		
		// This must be set before resizeProgressBarImage reads it.
		baseProgressBarWidth = bitmapProressBar.getWidth();
		
		padding = (int)getScaledWidth(padding);
		
		bitmapProressBar = resizeProgressBarImage(bitmapProressBar, context);
				
		progressBarCenterX = bitmapProressBar.getWidth()/2f;
		progressBarCenterY = bitmapProressBar.getHeight()/2f;
		
		// Leaves padding pixels between the image and the right edge of the display; width 1080, a
		// 150 image and padding 5 give 925.
		bitmapLeft = (RGProgressBar.getScreenWidth(context) - bitmapProressBar.getWidth()- padding);

	}

	@Override
	public void resetPosition(String position, int padding, int screenWidth, int screenHeight) {
		
	}

	@Override
	public void drawProgressBar() {

		new Thread(new Runnable() {

			int sleepTimeValue = 20;// 20 ms is about 50 FPS

			@Override
			public void run() {

				// Set inside the worker thread; the loop ends only when shouldDraw is cleared
				// somewhere else.
				shouldDraw = true;

				while (shouldDraw) {
					try {
						Thread.sleep(sleepTimeValue);
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (shouldDraw) {
			
			matrixProgressBar.reset();
			matrixProgressBar.postRotate(rotateDegrees, progressBarCenterX, progressBarCenterY);
			matrixProgressBar.postTranslate(bitmapLeft, bitmapTop);
			
			canvas.drawBitmap(bitmapProressBar, matrixProgressBar, paintBitmap);
			// A fixed step per frame; at about 50 fps this is roughly 200 degrees per second, and
			// a slower frame rate gives a slower spin.
			rotateDegrees = rotateDegrees + 4;

		}
	}

	private Bitmap resizeProgressBarImage(Bitmap progressBarImage, Context context) {
		
		// Both sides use the scaled original width, so the result is square.
		return Bitmap.createScaledBitmap(progressBarImage,
				(int)getScaledWidth(baseProgressBarWidth),
				(int)getScaledWidth(baseProgressBarWidth), true);
		
	}
}
