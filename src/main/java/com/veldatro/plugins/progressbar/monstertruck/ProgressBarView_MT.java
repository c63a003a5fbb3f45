/*
 * Shows a spinner: a circle image turns about its centre, and a loading-text image stays still at
 * the same spot. Both images are scaled to one square size taken from the circle's decoded width.
 * drawProgressBar starts a thread that requests a redraw every 20 ms while shouldDraw holds, and
 * each onDraw moves the circle on by degreeToRotate. When shouldDraw is false, onDraw clears the
 * canvas. resetPosition places both images through the superclass's setPosition.
 */
package com.veldatro.plugins.progressbar.monstertruck;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;

import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class ProgressBarView_MT extends RGProgressBarView implements RGDebugTags {
	
	private float rotateDegrees;

	/**
	 * Degrees added per frame, so the speed depends on frame rate; at 50 fps a scaled value of 1.5
	 * gives 75 degrees per second.
	 */
	private float degreeToRotate = 1;
	
	private Bitmap bitmapCircle;
	
	private Bitmap bitmapLoadingText;
	
	private Matrix matrixProgressBar = new Matrix();
	
	private Matrix matrixLoadingText = new Matrix();
	
	private float progressBarCenterX;
	
	private float progressBarCenterY;
	
	public int right;
	/**
	 * Static, so every instance shares the width of the last decoded circle.
	 */
	private static int baseProgressBarWidth;

	/**
	 * imagesData[0] is the circle and imagesData[1] is the text; fewer than two arrays throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ProgressBarView_MT(Context context, byte[]... imagesData) {
		super(context, Util.getScreenWidth(context), Util.getScreenHeight(context));
		
		bitmapCircle = BitmapFactory.decodeByteArray(imagesData[0], 0, imagesData[0].length);
		RGPluginsLog.importantLog("ProgressBarView_MT->First Image Loaded Successfully, Height:"+bitmapCircle.getHeight());
		
		bitmapLoadingText = BitmapFactory.decodeByteArray(imagesData[1], 0, imagesData[1].length);
		RGPluginsLog.importantLog("ProgressBarView_MT->Second Image Loaded Successfully, Height:"+bitmapCircle.getHeight());
		
		// This must be set before resizeProgressBarImage, which reads it for both images.
		baseProgressBarWidth = bitmapCircle.getWidth();
		
		degreeToRotate = getScaledWidth(degreeToRotate);
		
		bitmapCircle = resizeProgressBarImage(bitmapCircle, context);
		// The text image gets the circle's square size, whatever its own size.
		bitmapLoadingText = resizeProgressBarImage(bitmapLoadingText, context);
		
		progressBarCenterX = bitmapCircle.getWidth()/2f;
		progressBarCenterY = bitmapCircle.getHeight()/2f;

	}

	@Override
	public void resetPosition(String position, int padding, int screenWidth, int screenHeight) {
		
		// Only the local parameter is scaled before positioning.
		padding = (int) getScaledWidth(padding);
		
		super.setPosition(bitmapCircle, position, padding, screenWidth, screenHeight);
		
		// The reset keeps repeated calls from adding to earlier translations; the text uses
		// bitmapLeft and bitmapTop as they stand after setPosition.
		matrixLoadingText.reset();
		matrixLoadingText.postTranslate(bitmapLeft, bitmapTop);
		
	}

	@Override
	public void drawProgressBar() {

		new Thread(new Runnable() {

			int sleepTimeValue = 20;// 20 ms is about 50 FPS

			@Override
			public void run() {

				// These flags are set when the worker thread starts running, not when
				// drawProgressBar returns.
				shouldDraw = true;
				isProgressBarRunning = true;

				while (shouldDraw) {
					try {
						Thread.sleep(sleepTimeValue);
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// one last redraw so onDraw clears the canvas
				postInvalidate();
				
				// Cleared only after the final redraw has been posted.
				isProgressBarRunning = false;
			}
		}).start();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (shouldDraw) {
			
			// Reset each frame, then rotated about the bitmap's own centre before being
			// translated, so the circle turns in place rather than swinging around the origin.
			matrixProgressBar.reset();
			matrixProgressBar.postRotate(rotateDegrees, progressBarCenterX, progressBarCenterY);
			matrixProgressBar.postTranslate(bitmapLeft, bitmapTop);
			
			canvas.drawBitmap(bitmapCircle, matrixProgressBar, paintBitmap);
			
			
			rotateDegrees = rotateDegrees + degreeToRotate;

			canvas.drawBitmap(bitmapLoadingText, matrixLoadingText, paintBitmap);			
			
		} else {
			// CLEAR mode wipes the pixels, so nothing is left on screen after stopping.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}

	private Bitmap resizeProgressBarImage(Bitmap progressBarImage, Context context) {
		
		return Bitmap.createScaledBitmap(progressBarImage,
				(int)getScaledWidth(baseProgressBarWidth),
				(int)getScaledWidth(baseProgressBarWidth), true);
		
	}
}
