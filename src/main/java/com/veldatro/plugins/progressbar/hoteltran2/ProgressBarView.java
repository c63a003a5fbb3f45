/*
 * Draws a loading bar along the bottom of the screen: a bar image stretched to full screen width,
 * a solid fill rectangle over it, and a scooter image whose centre marks the current position.
 * Every size is a reference value for a 1080x720 screen, multiplied by the ratio of the real
 * screen size to that reference. setTranslateX moves the fill's right edge and the scooter
 * together and turns drawing on, and RGProgressBar calls it from a worker thread. Both
 * setTranslateX and onDraw are synchronized on the view, so a frame never sees the fill and the
 * scooter at different positions.
 */
package com.veldatro.plugins.progressbar.hoteltran2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ProgressBarView extends View {

	// FOR SCOOTER IMAGE
	private static int baseScooterSize = 198;

	// FOR PROGRESSBAR IMAGE
	private static int baseProgressBar = 26;

	// reference resolution the sizes above are based on
	private static int baseWidth = 1080;
	private static int baseHeight = 720;

	/**
	 * Static, so each new view overwrites it and the static getWidth uses the latest value; for
	 * example, a 1920-wide screen gives 1920/1080 ≈ 1.78.
	 */
	public static float scalefactorWidth;

	/**
	 * For example, a 1080-high screen gives 1.5, so the 198 scooter becomes 297 and the 26 bar
	 * becomes 39.
	 */
	public static float scalefactorHeight;

	/**
	 * Stays false until the first setTranslateX, so no frame is drawn before any position has been
	 * set.
	 */
	private boolean shouldDraw;
	private int scooterTopPos;

	private Bitmap bitmapProressBar;
	private Bitmap bitmapScooter;

	/**
	 * Top and bottom are inset by padding inside the bar image and left stays 0, while
	 * setTranslateX moves the right edge.
	 */
	private Rect rectProgressBarFill;

	private Matrix matrixScooter = new Matrix();
	private Matrix matrixProgressBar = new Matrix();
	private Paint paintBitmap;
	private Paint paintColor;

	public int right;

	private int padding = 5;

	public ProgressBarView(Context context, Bitmap progressBarImage,
			Bitmap scooterImage) {
		super(context);

		// Both factors must exist before any getHeight call below, because the padding and both
		// resizes depend on them.
		scalefactorWidth = getScaleFactorWidth(context, baseWidth);
		scalefactorHeight = getScaleFactorHeight(context, baseHeight);

		// Turns 5 reference pixels into screen pixels, truncated; a factor of 2 gives 10.
		padding = (int)getHeight(padding);

		bitmapScooter = scooterImage;
		bitmapScooter = resizeScooterImage(bitmapScooter);
		// Uses the resized height, so the scooter's bottom edge meets the bottom of the screen.
		scooterTopPos = RGProgressBar
				.getScreenHeight(context) - bitmapScooter.getHeight();

		bitmapProressBar = progressBarImage;
		bitmapProressBar = resizeProgressBarImage(bitmapProressBar, context);

		int startTopPositionOfProgressBar = RGProgressBar
				.getScreenHeight(context) - bitmapProressBar.getHeight();

		matrixProgressBar.setTranslate(0, startTopPositionOfProgressBar);

		// Right starts at 0, so the fill is empty; with a 39-pixel bar at top T and padding 7, it
		// spans T+7 to T+32.
		rectProgressBarFill = new Rect(0, padding
				+ startTopPositionOfProgressBar, 0, 0);
		rectProgressBarFill.bottom = startTopPositionOfProgressBar
				+ bitmapProressBar.getHeight() - padding;

		paintBitmap = new Paint();
		paintBitmap.setDither(true);
		paintBitmap.setAntiAlias(true);
		paintBitmap.setFilterBitmap(true);

		paintColor = new Paint();
		paintColor.setDither(true);
		paintColor.setAntiAlias(true);
		paintColor.setFilterBitmap(true);
		paintColor.setColor(Color.parseColor("#61003f"));

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (shouldDraw) {
			// Drawn in this order so the fill covers the bar and the scooter sits on top of both.
			canvas.drawBitmap(bitmapProressBar, matrixProgressBar, paintBitmap);
			canvas.drawRect(rectProgressBarFill, paintColor);
			canvas.drawBitmap(bitmapScooter, matrixScooter, paintBitmap);
		}
	}

	/**
	 * The scooter's left edge is x minus half its width, which centres it on the fill's end; the
	 * half width uses integer division, so 297 gives 148.
	 */
	public synchronized void setTranslateX(float xPosition) {
		shouldDraw = true;

		rectProgressBarFill.right = (int) xPosition;
		matrixScooter.setTranslate(xPosition - (bitmapScooter.getWidth()) / 2,
				scooterTopPos);
	}

	private Bitmap resizeScooterImage(Bitmap scooterImage) {
		// Both sides come from the height factor.
		return Bitmap.createScaledBitmap(scooterImage,
				(int) (getHeight(baseScooterSize)),
				(int) (getHeight(baseScooterSize)), true);
	}

	private Bitmap resizeProgressBarImage(Bitmap progressBarImage, Context context) {
		return Bitmap.createScaledBitmap(progressBarImage,
				(RGProgressBar.getScreenWidth(context)), (int)getHeight(baseProgressBar), true);
	}

	private float getScaleFactorWidth(Context context, int width) {
		return ((float) RGProgressBar.getScreenWidth(context) / width);
	}

	private float getScaleFactorHeight(Context context, int height) {
		return (float) RGProgressBar.getScreenHeight(context) / height;
	}

	private float getHeight(float actualHeight) {
		return actualHeight * scalefactorHeight;
	}

	/**
	 * Returns 0 until a view has been built, because the static factor starts at 0.
	 */
	public static float getWidth(float actualWidth) {
		return actualWidth * scalefactorWidth;
	}
}
