/*
 * Shows and animates one scooter loading bar at a time through static state. show decodes the two
 * images on the UI thread, adds a new ProgressBarView to the activity's content layout, and starts
 * a worker thread that steps the scooter across the screen. destroy clears the shared run flag and
 * posts removal of the first ProgressBarView it finds in the content layout. The screen-size
 * helpers read the real display size on API 17 and later, and the view also uses them to size
 * itself.
 */
package com.veldatro.plugins.progressbar.hoteltran2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;

public class RGProgressBar implements RGDebugTags{

	/**
	 * Holds the most recently shown view; a running loop compares its own bar with this to find
	 * out whether it is still the current one.
	 */
	public static ProgressBarView progressBarView;
	private static boolean shouldRunThread;

	/**
	 * The context must be an Activity, because it is cast to one to reach the UI thread and the
	 * window.
	 */
	public static void show(final Context context, final byte[] progressBarDataArray, final byte[] scooterDataArray) {
				
		// Stops the previous loop at once; removing its view is posted and happens later on the UI
		// thread.
		destroy(context);
		
		final Activity activity = (Activity) context;
		// Building the view and adding it must happen on the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.getWindow()
						.getDecorView()).findViewById(android.R.id.content);

				Bitmap progressBarImage = BitmapFactory.decodeByteArray(progressBarDataArray, 0, progressBarDataArray.length);
				System.out.println(progressBarImage);
				Bitmap scooterImage = BitmapFactory.decodeByteArray(scooterDataArray, 0, scooterDataArray.length);
				System.out.println(scooterImage);
				
				progressBarView = new ProgressBarView(context,
						progressBarImage, scooterImage);

				viewGroup.addView(progressBarView);

				// Starts the animation only after the view has been attached.
				fillProgressBar(progressBarView, activity);

			}
		});

	}

	public static void destroy(Context context) {
		// Any exception, such as a ClassCastException from a context that is not an Activity, is
		// caught and printed.
		try{			
				ViewGroup viewGroup = ((ViewGroup) ((Activity) context).getWindow()
					.getDecorView());
			
		
			  if (progressBarView != null) {
				 		 
					  stopProgressBar(progressBarView);
					 
					  final ViewGroup layout = (ViewGroup) viewGroup.findViewById(android.R.id.content);
					  layout.post(
						new Runnable() {
								@Override
								public void run() {
									// Removes only the first ProgressBarView; the break also keeps
									// indices from shifting under the loop.
									for (int i = 0; i < layout.getChildCount(); i++) {
										if (layout.getChildAt(i) instanceof ProgressBarView) {
											layout.removeViewAt(i);
											layout.invalidate();
											printLog("remove view");
											break;
										}
									}
					        
							}
						}
					);			
				}
			}
			 catch(Exception e){
			 	e.printStackTrace();
			 }
	
			
		
	}

	private static void fillProgressBar(final ProgressBarView progressBar,
			final Activity activity) {

		// The wrap threshold lets the scooter's centre travel 100 pixels past the right edge.
		final int screenWidth = getScreenWidth(activity) + 100;

		// Raised before the thread starts, so a destroy right after show stops it.
		shouldRunThread = true;
		new Thread(new Runnable() {

			// Gives pixels per millisecond; at width 1080 this is 1180/15000 ≈ 0.079, so each 10
			// ms step moves about 0.79 pixels and the first pass from 0 to 1180 takes about 1500
			// steps, or 15 s plus loop overhead.
			float translateValue = (getScreenWidth(activity) + 100) / 15000f;

			int sleepTimeValue = 10;

			float translateX = 0;

			@Override
			public void run() {
				// A later show raises the flag again for its own bar; this loop ends once its bar
				// is no longer the shown one.
				while (shouldRunThread && progressBar == progressBarView) {
					try {
						Thread.sleep(sleepTimeValue);
						// wrap around once the scooter has left the screen
						if (translateX >= screenWidth) {
							translateX = -100;
						}
						progressBar.setTranslateX(translateX);
						// Schedules onDraw on the UI thread from this worker thread.
						progressBar.postInvalidate();
						translateX = translateX + (translateValue * sleepTimeValue);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private static void stopProgressBar(ProgressBarView progressBarView) {
		// Any running loop sees this at its next check, within about one 10 ms sleep.
		shouldRunThread = false;
	}

	@SuppressLint("NewApi")
	public static int getScreenWidth(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point point = new Point();
		// API 17 and later report the full display size through getRealSize; older versions fall
		// back to Display.getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(point);
			return point.x;
		}
		else{
			return display.getWidth();
		}
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point point = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			printLog("getScreenHeight->>API is 17");
			display.getRealSize(point);
			return point.y;
		}
		else{
			printLog("API is less than 17");
		 return display.getHeight();
		}
	}
	
	public static void printLog(String msg){
		RGPluginsLog.importantLog("RG_Utils->"+msg);
	}

}
