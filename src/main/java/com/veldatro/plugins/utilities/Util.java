/*
 * Static Android helpers that callers use for UI feedback, permission checks, screen scaling, file
 * and asset I/O, JSON and preference access, serialization, network state, zip extraction and
 * device checks. The no-argument overloads read the shared static context, so setContext must be
 * called before them. Most helpers catch their own exceptions, log them and return a fallback
 * value such as null, "", false, -1 or 0 instead of throwing. Most readers build their result
 * through readDataFromInputStream or readBytesFromInputStream. Streams, readers and channels are
 * closed through closeStream.
 */
package com.veldatro.plugins.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util implements RGDebugTags {
	
	/**
	 * Read by getAppDataDir(), getExternalStoragePath(), readFileFromAsset(String) and
	 * isNetworkConnected(), so it stays null until setContext is called. deserializeObject(byte[])
	 * replaces it with its application context.
	 */
	public static Context context = null;
	
	public static void setContext(Context con){
		context = con;
	}

	public static void setDebugFlag(boolean isDebug) {
		RGPluginsLog.importantLog("Util->setDebugFlag->>Set debug flag for Native Logs: " + isDebug);
		RGPluginsLog.isDebug = isDebug;
	}
	
    /**
     * Counts only screen pinning on API 23 and up, where the lock task state must equal PINNED, so
     * a LOCKED state gives false.
     */
    public static boolean isAppInPinnedMode(Context context) {
        ActivityManager am  = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_PINNED;
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return am.isInLockTaskMode();
        }
        // Below API 21 there is no lock task mode to query.
        return false;
    }
	
	/**
	 * ctx is cast to Activity, so any other Context throws ClassCastException here, before
	 * anything is posted. The toast is built and shown on the UI thread, so this can be called
	 * from any thread.
	 */
	public static void showToast(final Context ctx, final String msg, final int duration) {
	    ((Activity) ctx).runOnUiThread(new Runnable() {
	        public void run() {
	        	try {
	        		Toast toast = Toast.makeText(ctx, msg, duration);
	        		TextView textMessage;
	        		// The message TextView is looked up and resized to 14 only below API 30. On
	        		// newer releases the toast keeps its default text size.
	        		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
	        			 textMessage = (TextView) toast.getView().findViewById(android.R.id.message);
	        			 textMessage.setTextSize(14);
	        			}
	        		toast.show();
	        	}catch (Exception e) {
	        		e.printStackTrace();
				}catch (Error e) {
					e.printStackTrace();
				}
	        }
	    });

	}
	
	/**
	 * The value is scaled against a 1024-wide layout; on a 2048-pixel-wide screen the factor is
	 * 2.0, so a baseValue of 100 becomes 200.0.
	 */
	public static float getScaledWidth(Context context, int baseValue) {
		return baseValue * getScaleFactorForWidth(context, 1024);// base width for scaling is 1024
	}

	/**
	 * The value is scaled against a 720-high layout; on a 1440-pixel-high screen a baseValue of 50
	 * becomes 100.0.
	 */
	public static float getScaledHeight(Context context, int baseValue) {
		return baseValue * getScaleFactorForHeight(context, 720);// base height for scaling is 720
	}

	public static float getScaleFactorForWidth(Context context, int baseWidth) {
		// The cast to float comes before the division, so a 720-wide screen against 1024 gives
		// 0.703 instead of integer 0.
		float scaleFactorWidth = (float) Util.getScreenWidth(context)
				/ baseWidth;
		showLog("baseWidth: " + 1024 + ",ScreenWidth: "
				+ Util.getScreenWidth(context) + ", ScaleFactorWidth: " + scaleFactorWidth);
		return scaleFactorWidth;
	}

	public static float getScaleFactorForHeight(Context context,
			int baseHeight) {
		// The result is the real display height over baseHeight, for example 1080 / 720 = 1.5.
		float scaleFactorHeight = (float) Util.getScreenHeight(context) / baseHeight;
		showLog("baseHeight: " + 720 + ",ScreenHeight: " + Util.getScreenHeight(context) + ", ScaleFactorHeight: " + scaleFactorHeight);
		return scaleFactorHeight;
	}


	/**
	 * This function show dialog with a message and three buttons "positive",
	 * "negative", "neutral"
	 * 
	 * @param context
	 *            variable contains context of parent
	 * @param userMsg
	 *            message to show on dialog
	 * @param positiveBtn
	 *            string of positive button text
	 * @param negativeBtn
	 *            string of negative button text
	 * @param neutralBtn
	 *            string of neutral button text
	 */
	public static void showDialog(Context context, String userMsg,
			String positiveBtn, String negativeBtn, String neutralBtn) {

		RGDialog dialog = new RGDialog();
		// From API 11 the dialog is a fragment that gets its four strings through the argument
		// bundle, and context must be an Activity to reach its FragmentManager.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Bundle bundle = new Bundle();
			bundle.putString("message", userMsg);
			bundle.putString("txtPositiveBtn", positiveBtn);
			bundle.putString("txtNegativeBtn", negativeBtn);
			bundle.putString("txtNeutralBtn", neutralBtn);

			dialog.setArguments(bundle);
			dialog.show(((Activity) context).getFragmentManager(),
					"RGUtilsDialog");
		} else {
			// Older releases build a plain dialog from the same four strings and show it at once.
			RGDialog.getDialog(context, userMsg, positiveBtn,
					negativeBtn, neutralBtn).show();
		}
	}
	
	public static void requestForPermission(final Context context, String permission, String rationalMsg,
											String allowPermissionStr, String okStr, String deniedPermissionStr) {
		PermissionDialog.requestForPermission(context, permission, rationalMsg, allowPermissionStr, okStr,
				deniedPermissionStr);
	}
	
	/**
	 * Stores both names in PermissionUtil's static fields, so each call replaces the names set by
	 * the previous one.
	 */
	public static void setInfoForPermissionCallback(String gameObject, String callbackFunction) {
		PermissionUtil.gameObjectName = gameObject;
		PermissionUtil.functionName = callbackFunction;
	}
	
	public static boolean isPermissionGranted(Context context, String permission) {
		Log.d("RG_Utils->" , "API Level is " + DeviceUtility.getDeviceAPILevel());
		try {
			// Below API 33 any permission name containing POST_NOTIFICATIONS is reported as
			// granted without a check.
			if (DeviceUtility.getDeviceAPILevel() < Build.VERSION_CODES.TIRAMISU && permission.contains("POST_NOTIFICATIONS")) {
				return true;
			}
			// Runtime checks exist only from API 23; below that every permission is reported as
			// granted.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.d("RGPlugins", "Permission: " + permission + ", PermissionGranted: " + context.checkSelfPermission(permission));
				return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	public static void cancelPermissionDialog() {
		PermissionDialog.cancelDialog();
	}
	
	public static void openAppSettings(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
			    Uri.fromParts("package", context.getPackageName(), null));
		// NEW_TASK lets a non-Activity context such as an application context start the settings
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
		context.startActivity(intent);
	}

	/**
	 * Returns null when the context has no ApplicationInfo.
	 */
	public static String getAppDataDir(Context context) {
		String appDataDir = null;
		if(context.getApplicationInfo() != null) {
			appDataDir = context.getApplicationInfo().dataDir ;
		}
		return appDataDir;
	}

	/**
	 * Needs setContext first; with a null shared context this throws NullPointerException.
	 */
	public static String getAppDataDir() {
		String appDataDir = null;
		if(context.getApplicationInfo() != null) {
			appDataDir = context.getApplicationInfo().dataDir ;
		}
		return appDataDir;
	}

	public static void printLog(String tag, String message) {
		try {
			Log.d(tag, message);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * This Function write data String into file. SDCard will be root directory
	 * for reading and writing file
	 * 
	 * @param subFolder
	 *            contains name of sub directory where file will be located
	 * @param fileName
	 *            contains name of file that is to be written
	 * @param data
	 *            contains the data to write into file
	 */
	public static String writeFileInExternalStorage(String subFolder, String fileName, String data) {
		File file = null;
		FileOutputStream fOut = null;
		String externalStorageDir = Environment.getExternalStorageDirectory().toString();
		// The parts are joined with separators, so subFolder "a" and fileName "b.txt" give
		// <storage root>/a/b.txt.
		file = new File(externalStorageDir+File.separator+subFolder+ File.separator + fileName);
		// mkdirs creates the whole path, including a directory named like the file. The delete
		// below removes that empty directory and leaves the parent folders in place, or it removes
		// an existing file of the same name.
		file.mkdirs();
		if (file.exists())
			file.delete();
		try {
			fOut = new FileOutputStream(file);
			// The string is encoded with the platform default charset.
			fOut.write(data.getBytes());
			Log.d("GameStudio", "File Write to: "+file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			closeStream(fOut);
		}
		// Returns the storage root rather than the file path, or "" when the write failed.
		return externalStorageDir;
	}
	
	public static String writeFileInExternalStorage(String filePath, String data) {
		File file = null;
		FileOutputStream fOut = null;
		String externalStorageDir = Environment.getExternalStorageDirectory().toString();
		// filePath is appended with no separator, so it must start with one, as in "/x/y.txt".
		file = new File(externalStorageDir+filePath);
		file.mkdirs();
		if (file.exists())
			file.delete();
		try {
			fOut = new FileOutputStream(file);
			fOut.write(data.getBytes());
			Log.d("GameStudio", "File Write to: "+file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			closeStream(fOut);
		}
		return externalStorageDir;
	}

	/**
	 * This Function read data String From file from directory.
	 * 
	 * @param context
	 *            receive context of parent
	 * @param subFolder
	 *            contains name of sub directory where file is located
	 * @param fileName
	 *            contains name of file
	 *
	 */
	public static String readFileFromExternalStorage(Context context,
			String subFolder, String fileName) {
		try {
			// Reading is allowed only when the write-storage permission is granted and the media
			// is mounted.
			if (isExternalStorageReadable(context)) {
				// Looks in the app-specific external files directory for subFolder, not under the
				// storage root that the writers above use.
				File textFile = new File(
						context.getExternalFilesDir(subFolder), fileName);
				if (!textFile.exists()) {
					Log.e("RGAndroidUtils", "File Not Found for :"
							+ fileName);
					return null;
				} else {
					InputStream is;
					try {
						is = new FileInputStream(textFile);
						return readDataFromInputStream(is);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "" when storage is unreadable or opening fails, and null when the file does not
		// exist.
		return "";
	}

	public static String getLanguageCode(String languageName) {
		String languageCode = "en";
		try {
				// The Locale constructor normalizes the case, so "EN" gives "en". The fallback
				// "en" is returned only when it throws, for example on a null name.
				Locale locale = new Locale(languageName);
				languageCode = locale.getLanguage();
		
		}catch(Exception e) {
			e.printStackTrace();
		}
		return languageCode;
	}

	/**
	 * This Function return Bit Map from resource id
	 * 
	 * @param context
	 *            context to access application resources
	 * @param imageId
	 *            resource id from R file
	 * @return return bitmap object corresponding to image id
	 */
	public static Bitmap getBitmapFromImageId(Context context, int imageId) {

		Bitmap bitmap = null;

		// Ids of 0 or below give null without decoding. getResIDFromName returns 0 for an unknown
		// name, so that case ends here.
		if (imageId > 0) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inScaled off, the bitmap keeps its stored pixel size instead of being scaled
			// for the screen density.
			options.inScaled = false;
			options.inDither = true;
			bitmap = BitmapFactory.decodeResource(context
					.getApplicationContext().getResources(), imageId, options);
		}

		return bitmap;
	}

	/**
	 * This Function return Bit Map from name (String).
	 * 
	 * @param context
	 *            context to access application resources.
	 * @param fileName
	 *            like assets/xyz.png.
	 * @return return bitmap object decoded from the asset file.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String fileName) {

		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		InputStream inputStream = null;

		try {
			// A missing asset throws IOException and gives null; a file that cannot be decoded
			// also gives null, from decodeStream.
			inputStream = assetManager.open(fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(inputStream);
		}

		return bitmap;
	}

	
	public static byte[] getBytesFromBitmap(Bitmap bitmap) {
		  ByteArrayOutputStream stream = new ByteArrayOutputStream();
		  // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
		  bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		  return stream.toByteArray();
		}
	
	public static Bitmap getBitmapFromInputStream(InputStream inputStream) {
		
		Bitmap bitmap = null;
		try{
			
			// The stream is closed here in every case, so callers must not reuse it.
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			closeStream(inputStream);
		}
		
		return bitmap;
	}
	
	/**
	 * This Function returns scaled bitmap
	 * 
	 * @param bitmap
	 *            original bitmap to scale it
	 * @param baseWidth
	 *            original width
	 * @param newScale
	 *            scale factor for images
	 * @return return scaled bitmap object
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int baseWidth,
			float newScale) {

		// The result is always square, sized from baseWidth alone and truncated; 64 * 1.5 gives a
		// 96x96 bitmap.
		int newWidth = (int) (baseWidth * newScale);
		try {
			// On failure the input bitmap is returned unchanged.
			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newWidth, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap resizeBitmap(Bitmap srcBitmap, float newScale) {

		Bitmap destBitmap = null;

		try {
			// Each side is scaled and truncated separately; a 200x100 source at 0.5 gives 100x50.
			destBitmap = Bitmap.createScaledBitmap(srcBitmap,
					(int) (srcBitmap.getWidth() * newScale),
					(int) (srcBitmap.getHeight() * newScale), true);
			// The source is recycled only after a successful scale that replaced it, and must not be
			// used afterward; at scale 1 createScaledBitmap returns the source itself.
			if (destBitmap != srcBitmap) srcBitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			destBitmap = null;
		}
		return destBitmap;
	}

	/**
	 * This function will return the corresponding id
	 * @param context Activity context
	 * @param image Name of the image to get id
	 * @return Drawable Id of the image
	 */
	public static int getResIDFromName(Context context, String image) {
		// getIdentifier returns 0 when no drawable of that name exists in this package.
		return context
				.getResources()
				.getIdentifier(image, "drawable", context.getPackageName());
	}

	public static boolean isMobileDataConnection(Context context) {

		// checking whether wifi is connected by checking all networks present on device

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Every network the device knows is walked, not only the active one.
		NetworkInfo[] arrNetworkObj = cm.getAllNetworkInfo();

		for (NetworkInfo netInfo : arrNetworkObj) {

			RGPluginsLog.importantLog("Util->isMobileDataConnection->>Network Type Name: " + netInfo.getTypeName());

			// The loop stops at the first WIFI entry that reports connected.
			if ((netInfo.getTypeName()).equalsIgnoreCase("WIFI")) {
				if (netInfo.isConnected())
					return false;
			}

		}

		// True whenever no WIFI network is connected, including when no network is connected at
		// all.
		return true;
	}

	/**
	 * Returns the storage root with a trailing separator, or "" when the media is not mounted or
	 * the storage permission is missing.
	 */
	public static String getExternalStoragePath(Context context) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) && isExternalStorageReadable(context)) {
			return Environment.getExternalStorageDirectory().getPath()+File.separator;
		}

		return "";
	}

	public static String getExternalStoragePath() {
		String state = Environment.getExternalStorageState();
		// Uses the shared static context; before setContext the readability check sees null, so
		// the result is "".
		if (Environment.MEDIA_MOUNTED.equals(state) && isExternalStorageReadable(context)) {
			return Environment.getExternalStorageDirectory().getPath()+File.separator;
		}

		return "";
	}
	
	public static boolean isLoggerEnabled() {
		// Logging is always on when the JVM reports a Windows host, where no device storage is
		// read.
		if(System.getProperty("os.name").toLowerCase(Locale.getDefault()).contains("windows")) {
			return true;
		}
		// The marker file is read from the root of external storage, and a missing file yields "".
		String readData = readFileFromExternalStorage("RGPluginsLogs.txt");
		// The content must contain "rgpluginslogs" in any letter case, so a file holding
		// "RGPluginsLogs=on" enables logging.
		return ((readData != null) && (readData.toLowerCase(Locale.getDefault()).contains("rgpluginslogs")));
	}

	public static boolean isLoggerEnabled(Context context) {
		if(System.getProperty("os.name").toLowerCase(Locale.getDefault()).contains("windows")) {
			return true;
		}
		String readData = readFileFromExternalStorage(context, "RGPluginsLogs.txt");
		// The double negation gives the same test as the overload above: a non-null text that
		// contains the marker.
		return !((readData == null) || (!readData.toLowerCase(Locale.getDefault()).contains("rgpluginslogs")));
	}

	public static String getStringFromJson(JSONObject jObj, String key) {
		// A missing key gives null.
		return getStringFromJson(jObj, key, null);
	}

	public static String getStringFromJson(JSONObject jObj, String key, String dValue) {
		String rValue = dValue;
		try {
			// A missing key throws JSONException, which is logged, and dValue is returned.
			rValue = jObj.getString(key);
		} catch (JSONException e) {
			showErrorLog(e.getMessage());
		}

		return rValue;
	}

	public static boolean getBooleanFromJson(JSONObject jObj, String key) {
		// False is returned both for a stored false and for a missing or non-boolean key.
		boolean rValue = false;
		try {
			rValue = jObj.getBoolean(key);
		} catch (JSONException e) {
			showErrorLog(e.getMessage());
		}

		return rValue;
	}

	public static void putValueInJsonObject(JSONObject jObj, String key, String value) {
		try {
			jObj.put(key, value);
		} catch (JSONException e) {
			showErrorLog(e.getMessage());
		}
	}

	public static void putValueInJsonObject(JSONObject jObj, String key, boolean value) {
		try {
			jObj.put(key, value);
		} catch (JSONException e) {
			showErrorLog(e.getMessage());
		}
	}

	public static void putValueInJsonObject(JSONObject jObj, String key, int value) {
		try {
			jObj.put(key, value);
		} catch (JSONException e) {
			showErrorLog(e.getMessage());
		}
	}

	/**
	 * org.json rejects NaN and infinite doubles with JSONException, so such a value is logged and
	 * the key is left unset.
	 */
	public static void putValueInJsonObject(JSONObject jObj, String key, double value) {
		try {
			jObj.put(key, value);
		} catch (JSONException e) {
			showErrorLog(e.getMessage());
		}
	}

	public static JSONObject getJsonObject(String jsonStr) {
		JSONObject jObj = null;

		// Null input gives null without logging; malformed text is logged and also gives null.
		if(jsonStr == null)
			return null;

		try {
			jObj = new JSONObject(jsonStr);

		} catch (JSONException e) {
			showErrorLog(e.getMessage());
		}

		return jObj;
	}

	public static SharedPreferences getSharedPref(Context context){
		// This file backs the simple get and put helpers below.
		return context.getSharedPreferences("RG_Push_Data", Context.MODE_PRIVATE);
	}

	public static void putStringInSharedPref(Context context, String key, String value) {

		SharedPreferences.Editor editor = getSharedPref(context).edit();
		editor.putString(key, value);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	public static void putIntInSharedPref(Context context, String key, int value) {

		SharedPreferences.Editor editor = getSharedPref(context).edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getIntFromSharedPref(Context context, String key) {

		SharedPreferences prefs = getSharedPref(context);
		// A missing key reads as 0, the same as a stored 0.
		return prefs.getInt(key, 0);
	}

	public static String getStringFromPref(Context context, String key) {

		SharedPreferences prefs = getSharedPref(context);
		// A missing key gives null.
		return prefs.getString(key, null);
	}

	public static void saveFileInExternalStorage(String folderName, String fileName, String fileContent) {

		FileOutputStream outputStream = null;

		try {

			// The folder is resolved under the storage root and created if needed.
			// FileOutputStream then truncates any existing file of the same name.
			File storageDir = new File(Environment.getExternalStorageDirectory(), folderName);

			storageDir.mkdirs();
			File file = new File(storageDir, fileName);
			outputStream = new FileOutputStream(file);
			outputStream.write(fileContent.getBytes());

			RGPluginsLog.d("RG_Utils->", "File Saved: " + file.getAbsolutePath());

		} catch (FileNotFoundException e) {
			RGPluginsLog.e(e);
		} catch (IOException e) {
			RGPluginsLog.e(e);
		} finally {
			closeStream(outputStream);
		}
	}

	/**
	 * Any failure building the File is logged and reported as false.
	 */
	public static boolean isFileExists(String filePath) {

		boolean fileExists = false;
		try {

			File file = new File(filePath);
			fileExists = file.exists();
		} catch(Exception e) {
			RGPluginsLog.e(e);
		}

		return fileExists;
	}
	
	public static boolean isFileExistsInAssetFolder(Context context, String path, String fileName) {

		boolean fileExists = false;
		try {
			AssetManager assetManager = context.getResources().getAssets();
			// list returns only the names directly under path, so fileName must match an entry's
			// name exactly, with no subfolder part. A null listing throws inside asList and is
			// reported as false.
			String[] arr = assetManager.list(path);
			fileExists = Arrays.asList(arr).contains(fileName);
			
		} catch(Exception e) {
			RGPluginsLog.e(e);
		}
		
		return fileExists;
	}

	public static void deleteDirectory(String directory) {
		deleteDirectory(new File(directory));
	}

	/**
	 * Walks depth-first: a regular file lists as null and is deleted at once, while a directory's
	 * children are removed before the directory, because a non-empty directory cannot be deleted.
	 */
	public static void deleteDirectory(File dirname) {
		boolean result = false;
		try {
			File[] fList;
			fList = dirname.listFiles();

			if (fList != null) {
				for (File file : fList) {
					deleteDirectory(file);
				}
			}
			result = dirname.delete();
			Log.d("TAG", "RGPlugins, dirname: " + dirname + ", Inside: " + result);
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		Log.d("TAG", "RGPlugins, dirname: " + dirname + ", DeletedDirectoryResult: " + result);
	}

	/**
	 * Creates only the parent of folder, and only one level deep; folder itself is not created.
	 */
	public static void createDirectory(File folder) {
		try {
			new File(folder.getParent()).mkdir();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
	}

	public static void createParentDirectories(String filePath) {
		try {
			File file = new File(filePath);
			// A path with no parent makes getParent return null; the resulting exception is logged
			// and nothing is created.
			File parentFile = new File(file.getParent());
			parentFile.mkdirs();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
	}

	public static String getFileName(String filePath) {
		String fileName = "";
		try {
			File file = new File(filePath);
			// Only the last path segment is returned, so "/a/b/c.txt" gives "c.txt".
			fileName = file.getName();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return fileName;
	}

	public static void deleteFileFromExternalStorage(String folderName, String fileName) {

		try {

			File storageDir = new File(Environment.getExternalStorageDirectory(), folderName);

			// The folder is created before the delete, so it exists afterward even when the file
			// did not.
			storageDir.mkdirs();
			File file = new File(storageDir, fileName);

			file.delete();
			// The logged exists flag is false after a successful delete.
			RGPluginsLog.d("RG_Utils->", "Delete File: " + file.getAbsolutePath() + ": " + file.exists());

		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
	}

	public static void saveFileInPrivateStorage(Context context, String fileName, String fileContent) {

		FileOutputStream outputStream = null;

		try {

			// The old file is removed first, so the new content fully replaces it.
			context.deleteFile(fileName);
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			outputStream.write(fileContent.getBytes());

			RGPluginsLog.d("RG_Utils->", fileName + " Saved");
			// The early return skips the "Not Saved" log, which is reached only after an
			// exception.
			return;

		} catch (FileNotFoundException e) {
			RGPluginsLog.e(e);
		} catch (IOException e) {
			RGPluginsLog.e(e);
		} finally {
			closeStream(outputStream);
		}

		RGPluginsLog.d("RG_Utils->", fileName + " Not Saved");
	}

	public static String readFileFromExternalStorage(Context context, String fileName) {
		String fileData = "";

		try {
			// The context is not used; the file is resolved at the root of external storage.
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			InputStream inputStream = null;

			try {
				inputStream = new FileInputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
				// A file that cannot be opened gives "", the same as an empty file.
				return fileData;
			}
			fileData = readDataFromInputStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileData;
	}

	public static String readFileFromExternalStorage(String fileName) {
		String fileData = "";

		try {
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			InputStream inputStream = null;


			try {
				inputStream = new FileInputStream(file);
				// A missing file is logged and gives "", so callers cannot tell it from an empty
				// file.
				fileData = readDataFromInputStream(inputStream);
			} catch (FileNotFoundException e) {
				RGPluginsLog.d("Cannot find file at "+file.getPath());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileData;
	}

	public static boolean isExternalStorageReadable(Context context) {
		boolean isReadable = false;
		try {
			// Readability is tied to the write-storage permission, checked through the application
			// context; a null context gives false.
			if (context != null && isPermissionGranted(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String state = android.os.Environment.getExternalStorageState();
				// Read-only media also counts as readable.
				isReadable = state.equals(android.os.Environment.MEDIA_MOUNTED)
						|| state.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY);
				return isReadable;
			}

		} catch (Exception e){
			e.printStackTrace();
			isReadable = false;
		}
		return isReadable;
	}

	public static String readFileFromPrivateStorage(Context context, String fileName) {
		String fileContent = null;
		FileInputStream inputStream = null;

		try {

			// A missing private file is logged and gives null, while an existing empty file gives
			// "".
			inputStream = context.openFileInput(fileName);
			fileContent = readDataFromInputStream(inputStream);

		} catch (FileNotFoundException e) {
			RGPluginsLog.e(e);
		}

		return fileContent;
	}

	public static Bitmap readBitmapFromAssets(Context context, String path) {

		Bitmap bmp = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(path);
			// The stream is closed by getBitmapFromInputStream and again in the finally block
			// below.
			bmp = getBitmapFromInputStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(inputStream);
		}
		return bmp;
	}

	public static String readFileFromAsset(String path) {
		// Uses the shared static context, so setContext must run first.
		return readFileFromAsset(context, path);

	}

	public static String readFileFromAsset(Context context, String path) {
		try {
			InputStream inputStream = context.getAssets().open(path);
			return readDataFromInputStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			RGPluginsLog.e(e);
		}
		// A missing asset is printed, logged and gives null.
		return null;
	}

	public static byte[] readFileBytesFromAssetFolder(Context context, String path) {
		try {
			InputStream inputStream = context.getAssets().open(path);
			// A missing asset gives null here with nothing logged.
			return readBytesFromInputStream(inputStream);
		} catch (IOException e) {
		}
		return null;
	}

	public static long getFileLength(String path) {
		try {
			File file = new File(path);
			// File.length gives 0 for a missing file, so 0 stands for both empty and absent.
			return file.length();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return 0;
	}

	public static long getLastModifiedDate(String path) {
		try {
			File file = new File(path);
			// File.lastModified gives 0 for a missing file; otherwise the value is milliseconds
			// since the epoch.
			return file.lastModified();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return 0;
	}

	public static String readValueFromMetaData(Context context, String key) {
		try {
			// The GET_META_DATA flag is needed for metaData to be filled at all.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing metaData bundle or key gives null.
			Object value = ai.metaData == null ? null : ai.metaData.get(key);
			// Non-string values are turned into text, so an integer entry 5 gives "5".
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			RGPluginsLog.e(e);
		}
		return null;
	}

	/**
	 * These helpers take the preferences file name explicitly, unlike the fixed-file helpers
	 * above; the file is created on first write.
	 */
	public static String getStringFromPrefrences(Context context, String prefrencesFileName, String key, String defaultValue) {
		SharedPreferences prefrences = context.getSharedPreferences(prefrencesFileName, Context.MODE_PRIVATE);
		return prefrences.getString(key, defaultValue);
	}

	public static void putStringInPrefrences(Context context, String prefrencesFileName, String key, String value) {
		SharedPreferences prefrences = context.getSharedPreferences(prefrencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static void putIntInPrefrences(Context context, String prefrencesFileName, String key, int value) {
		SharedPreferences prefrences = context.getSharedPreferences(prefrencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrences.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getIntFromPrefrences(Context context, String prefrencesFileName, String key, int defaultValue) {
		SharedPreferences prefrences = context.getSharedPreferences(prefrencesFileName, Context.MODE_PRIVATE);
		return prefrences.getInt(key, defaultValue);
	}

	public static void deleteKeyFromPrefrences(Context context, String prefrencesFileName, String key) {
		SharedPreferences prefrences = context.getSharedPreferences(prefrencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrences.edit();
		editor.remove(key);
		// Removing a key that is not stored leaves the file unchanged.
		editor.apply();
	}

	public static String getTimestamp() {
		// The fixed pattern gives 14 digits in local time, ordered from year down to seconds, so
		// timestamps sort as text. Locale.ENGLISH keeps the digits ASCII on every device locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		return simpleDateFormat.format(cal.getTime());
	}

	public static boolean isNetworkConnected(Context context) {
		// Starts as true, so a null context or a missing ConnectivityManager reports connected.
		boolean isConnected = true;
		if(context != null) {
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				// A network that is still connecting already counts as connected.
				if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
					isConnected = false;
				}
			}
		}
		return isConnected;
	}
	
	public static boolean isNetworkConnected() {
		return isNetworkConnected(context);
	}

	public static void serializeObject(Context context, Object obj, String fileName) {

		Context appContext = context.getApplicationContext();

		ObjectOutputStream oos = null;
		try {
			// getDir with an empty name gives the same private directory in serialize, deserialize
			// and delete, so the three agree on file locations.
			File path = appContext.getDir("", Context.MODE_PRIVATE);
			File objFile = new File(path.getAbsolutePath() + File.separator + fileName);
			// createNewFile leaves an existing file in place, and the FileOutputStream below then
			// truncates it.
			objFile.createNewFile();
			showLog("Serialize: " + objFile.getAbsolutePath());

			oos = new ObjectOutputStream(new FileOutputStream(objFile));

			// obj and everything it references must be Serializable, or the failure is logged and
			// the file is left empty.
			oos.writeObject(obj);

		} catch (Exception e) {
			showErrorLog(e.getMessage());
		} finally {
			closeStream(oos);
		}
	}

	public static Object deserializeObject(Context context, String fileName) {

		Context appContext = context.getApplicationContext();

		Object obj = null;
		ObjectInputStream ois = null;
		try {
			File path = appContext.getDir("", Context.MODE_PRIVATE);
			File objFile = new File(path.getAbsolutePath() + File.separator + fileName);
			showLog("Deserialize: " + objFile.getAbsolutePath());
			// A missing file or a class mismatch is logged and gives null.
			ois = new ObjectInputStream(new FileInputStream(objFile));

			obj = ois.readObject();

		} catch (Exception e) {
			showErrorLog(e.getMessage());
		} finally {
			closeStream(ois);
		}

		return obj;
	}

	public static byte[] serializeObject(Object obj) {

		ByteArrayOutputStream boas = new ByteArrayOutputStream();

		ObjectOutputStream oos = null;
		try {

			oos = new ObjectOutputStream(boas);
			oos.writeObject(obj);
			// flush pushes the object stream's buffered block data into the byte array before it
			// is read.
			oos.flush();

			// On success the array is returned; the finally block still closes both streams.
			return boas.toByteArray();
		} catch (Exception e) {
			showErrorLog(e.getMessage());
		} finally {
			closeStream(oos);
			closeStream(boas);
		}

		return null;
	}

	public static Object deserializeObject(byte[] byteArray) {

		// Replaces the shared static context, when set, with its application context as a side
		// effect.
		if (context != null)
			context = context.getApplicationContext();

		// The array must hold a stream written by serializeObject(Object) or another
		// ObjectOutputStream, or the read fails and null is returned.
		ByteArrayInputStream bi = new ByteArrayInputStream(byteArray);

		Object obj = null;
		ObjectInputStream ois = null;
		try {

			ois = new ObjectInputStream(bi);

			obj = ois.readObject();

		} catch (Exception e) {
			showErrorLog(e.getMessage());
		} finally {
			closeStream(bi);
		}

		return obj;
	}

	public static void copyInputStreamToOutputStream(InputStream is, OutputStream os) {

		try {

			// The data is copied in 2048-byte chunks.
			byte[] buffer = new byte[2048];
			int length = 0;

			System.out.println("in.available() ==> " + is.available());
			StringBuffer sb = new StringBuffer();
			while((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
				// Each chunk is also decoded as UTF-8 for the log, so a multi-byte character split
				// across two chunks appears garbled in the log only; the copied bytes are
				// unaffected.
				sb.append(new String(buffer, 0, length, "utf-8"));
			}

			showLog("copyInputStreamToOutputStream()->>Data: " + sb.toString());
		} catch(Exception e) {
			showErrorLog(e.getMessage());
		} finally {
			// Both streams are closed here, so callers must not use them afterward.
			closeStream(is);
			closeStream(os);
		}
	}

	public static void deleteSerializedObject(Context context, String fileName) {
		Context appContext = context.getApplicationContext();

		try {
			File path = appContext.getDir("", Context.MODE_PRIVATE);
			File objFile = new File(path.getAbsolutePath() + File.separator + fileName);
			// A missing file is simply skipped.
			if(objFile.exists())
				objFile.delete();
		} catch (Exception e) {
			showErrorLog(e.getMessage());
		}
	}

	public static String readDataFromInputStream(InputStream inputStream) {
		// The reader uses the platform default charset.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		StringBuilder responseString = new StringBuilder();
		try {
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips line terminators and none are added back, so "a\nb" comes back
				// as "ab".
				responseString.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The input stream is closed here, so callers hand over ownership.
			closeStream(inputStream);
			closeStream(bufferedReader);
		}

		return responseString.toString();
	}


	public static byte[] readBytesFromInputStream(InputStream inputStream) {
		// The data is read in 8192-byte chunks.
		byte[] buffer = new byte[8192];
		int bytesRead;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
				output.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure gives null, with the streams still closed by the finally block.
			return null;
		} finally {
			closeStream(inputStream);
			closeStream(output);
		}
		return output.toByteArray();
	}

	/**
	 * Closes any Closeable, flushing an OutputStream first; the ZipInputStream branch is never
	 * reached because it is already an InputStream.
	 */
	public static void closeStream(Object obj) {

		if(obj == null) {
			return;
		}

		// Input streams are closed directly, without a flush.
		if(obj instanceof InputStream) {
			InputStream inputStream = (InputStream)obj;
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(obj instanceof OutputStream) {
			OutputStream outputStream = (OutputStream)obj;
			try {
				// Flushes before closing so buffered bytes are written; the close runs even when the
				// flush fails.
				try {
					outputStream.flush();
				} finally {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(obj instanceof ZipInputStream) {
			ZipInputStream zipInputStream = (ZipInputStream)obj;
			try {
				zipInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(obj instanceof Closeable) {
			try {
				((Closeable)obj).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Behaves like getStringFromJson with a null default, but reports the missing key through
	 * RGPluginsLog.
	 */
	public static final String getStringValueFromJson(JSONObject obj, String key) {
		String value = null;
		try {
			value = obj.getString(key);
		} catch (JSONException e) {
			RGPluginsLog.e(e);
		}
		return value;
	}

	public static String readFile(String filePath) {
		FileInputStream inputStream = null;
		String data = null;
		try {
			inputStream = new FileInputStream(filePath);
			// A missing file is logged and gives null.
			data = readDataFromInputStream(inputStream);
		} catch (FileNotFoundException e) {
			RGPluginsLog.e(e);
		}

		return data;
	}

	public static boolean writeFile(String filePath, String data) {
		FileOutputStream fOut = null;
		try {
			// createFile makes the parent folders and an empty file first.
			createFile(new File(filePath));
			// append is false, so any old content is replaced.
			fOut = new FileOutputStream(filePath, false);
			fOut.write(data.getBytes());
		} catch (Exception e) {
			RGPluginsLog.d("Error in Writing File at " + filePath);
			RGPluginsLog.e(e);
			return false;
		} finally {
			closeStream(fOut);
		}
		return true;
	}

	/**
	 * copy source file in destination file path
	 * @param inputFile full source file path
	 * @param outputFile full destination file path
	 */
	public static boolean copyFile(String inputFile, String outputFile) {

		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			// The input must exist, while the output is created if needed.
			inputChannel = new RandomAccessFile(inputFile, "r").getChannel();
			outputChannel = new RandomAccessFile(outputFile, "rw").getChannel();
			// Copies up to Long.MAX_VALUE bytes starting at position 0, then cuts off any old tail
			// of a longer output file.
			outputChannel.transferFrom(inputChannel, 0, Long.MAX_VALUE);
			outputChannel.truncate(inputChannel.size());
		} catch (Exception e) {
			RGPluginsLog.d("Error in Writing File at " + outputFile);
			RGPluginsLog.e(e);
			return false;
		} finally {
			// Closing a channel closes its RandomAccessFile too.
			closeStream(inputChannel);
			closeStream(outputChannel);
		}

		return true;
	}

	public static void createFile(String filePath) {
		createFile(new File(filePath));
	}

	/**
	 * An existing file is left as it is.
	 */
	public static void createFile(File file) {
		if(file.exists())
			return;

		try {
			// A bare name has no parent, so the null check throws; the exception is logged and no
			// file is created.
			File parentPath = file.getParentFile();
			if(!parentPath.exists()) {
				parentPath.mkdirs();
			}

			file.createNewFile();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
	}

	public static boolean deleteFile(String filePath) {
		boolean isDeleted = false;
		try {
			// Null or empty paths give false without touching the file system.
			if(filePath == null || filePath.isEmpty()) {
				return false;
			}

			File file = new File(filePath);
			if(file.exists()) {
				RGPluginsLog.d("File Exist true, Now deleting file: " + filePath);
				// False is returned both for a missing file and for a failed delete.
				isDeleted = file.delete();
			} else {
				RGPluginsLog.d("RG_Utils->", "File " + filePath + "Does Not Exists");
			}
		} catch (Exception e) {
			RGPluginsLog.d("Error in deleting file: " + filePath);
			RGPluginsLog.e(e);
		}

		return isDeleted;
	}

	public static final double getDoubleValueFromJson(JSONObject obj, String key) {
		// -1 is returned for a missing or non-numeric key, so a stored -1 reads the same as a
		// missing key.
		double value = -1;
		try {
			value = obj.getDouble(key);
		} catch (JSONException e) {
			RGPluginsLog.e(e);
		}
		return value;
	}

	public static final float getFloatValueFromJson(JSONObject obj, String key) {
		float value = -1;
		try {
			// The value is read as a double and narrowed, so it may lose precision beyond float
			// range and digits.
			value = (float) obj.getDouble(key);
		} catch (JSONException e) {
			RGPluginsLog.e(e);
		}
		return value;
	}

	public static final int getIntValueFromJson(JSONObject obj, String key) {
		int value = -1;
		try {
			// org.json coerces numbers here, so a stored 3.9 gives 3; a missing key gives -1.
			value = obj.getInt(key);
		} catch (JSONException e) {
			RGPluginsLog.d("RG_Utils->", "Error In Reading String value from Key: " + key);
			RGPluginsLog.e(e);
		}
		return value;
	}

	/**
	 * Any failure opening the file or reading a non-float value gives defaultValue.
	 */
	public static float getFloatFromPrefrences(Context context, String prefrencesFileName, String key, float defaultValue) {
		try {
			SharedPreferences prefrences = context.getSharedPreferences(prefrencesFileName, Context.MODE_PRIVATE);
			return prefrences.getFloat(key, defaultValue);
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return defaultValue;
	}

	public static void putFloatInPrefrences(Context context, String prefrencesFileName, String key, float value) {
		SharedPreferences prefrences = context.getSharedPreferences(prefrencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrences.edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	public static void setClickListener(View.OnClickListener listener,
			ViewGroup viewGroup) {

		// Only direct children that are Buttons get the listener; Buttons inside nested groups are
		// skipped.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			if (viewGroup.getChildAt(i) instanceof Button)
				viewGroup.getChildAt(i).setOnClickListener(listener);
		}
	}

	/**
	 * Returns true once every readable entry is processed. A failure writing one file is logged
	 * inside extractFileFromZipFile and does not stop the loop, so true does not mean every file
	 * was written.
	 */
	public static boolean extractZipFile(String zipFile, String extractFolder, int bufferSize) {
		ZipInputStream zipInputStream = null;
		try {
			File destinationFile  = new File(extractFolder);
			// createDirectory makes only the parent of the destination, one level; the destination
			// itself appears when the first entry is written.
			if(!destinationFile.exists())
				createDirectory(destinationFile);
			zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
			// The trailing separator keeps a sibling such as "/data/x2" from matching the root
			// "/data/x".
			String destinationRoot = destinationFile.getCanonicalPath() + File.separator;
			ZipEntry entry = zipInputStream.getNextEntry();
			while (entry != null)
			{
				String entryName = extractFolder+ File.separator+entry.getName();
				// skip entries that would land outside the destination folder
				if (!new File(entryName).getCanonicalPath().startsWith(destinationRoot)) {
					zipInputStream.closeEntry();
					entry = zipInputStream.getNextEntry();
					continue;
				}
				if(!entry.isDirectory()) {
					// The entry's bytes are read from the shared zip stream, which is left on that
					// entry until closeEntry below.
					extractFileFromZipFile(zipInputStream, entryName, bufferSize);
				}
				else {
					File f = new File(entryName);
					// mkdir makes one level; deeper folders are created later from the parent of
					// each file.
					f.mkdir();
				}
				zipInputStream.closeEntry();
				entry = zipInputStream.getNextEntry();
			}
		} catch (IOException e) {
			RGPluginsLog.d("Error in Zip File Extraction");
			RGPluginsLog.e(e);
			// Only IOException aborts the extraction with false; the stream is still closed by the
			// finally block.
			return false;
		} finally {
			closeStream(zipInputStream);
		}
		RGPluginsLog.d("RG_AssetBundle->", "Zip File Extracted");
		return true;
	}

	private static void extractFileFromZipFile(ZipInputStream zipInputStream, String entryName, int bufferSize){

		BufferedOutputStream bufferedOutputStream = null;
		try {
			File file = new File(entryName);
			// The parent folders are created when missing; if the path exists, the
			// FileOutputStream below truncates the old file.
			if(!file.exists()) {

				File parentPath = file.getParentFile();
				if(!parentPath.exists())
					parentPath.mkdirs();
				file.createNewFile();
			}

			bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(entryName, false));
			int len;
			byte[] buf = new byte[bufferSize];
			// bufferSize must be positive; read returns -1 at the end of the current entry, not
			// the end of the archive.
			while((len = zipInputStream.read(buf, 0, bufferSize)) != -1){
				bufferedOutputStream.write(buf, 0, len);
			}

		} catch (Exception e) {
			RGPluginsLog.e(e);
		} finally {
			closeStream(bufferedOutputStream);
		}
	}

	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system will report, and services
		// are matched by fully qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// From API 17 the real display size is used, which does not subtract system decoration
		// areas; older releases use the deprecated getWidth.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
			return size.x;
		} else
			return display.getWidth();
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// The same rule applies as in getScreenWidth, taking the y dimension.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
			return size.y;
		} else
			return display.getHeight();
	}

	public static String getMD5(byte[] bytes) {
		String md5 = null;

		try {
			// Gives the 32-character lowercase hex form of the MD5 digest, or null if the
			// algorithm is unavailable.
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			byte[] array = mDigest.digest(bytes);
			StringBuilder builder = new StringBuilder();
			for (byte b : array) {
				// OR-ing 0x100 forces three hex digits, and the substring keeps the last two, so
				// byte 0x0A becomes "10a" and then "0a", keeping the leading zero.
				builder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
			}

			md5 = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5;

	}

	public static Intent getLaunchIntentOfGame(Context context) {
		// getLaunchIntentForPackage returns null when the package has no launcher activity.
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/**
	 * A single shared generator, so values from repeated calls come from one sequence.
	 */
	private static Random random = new Random();
	public static int getRandomInt() {
		// Any int, negative ones included.
		return random.nextInt();
	}

	public static void showLog(String log) {
		// The tag is also prefixed to the message, so it appears twice in logcat.
		Log.d("RG_Utils->", "RG_Utils->"+log);
	}

	public static void showErrorLog(String log) {
		Log.e("RG_Utils->", "RG_Utils->"+log);
	}

	public static void showLog(String tag, String log) {
		// The tag is prefixed to the message, as in the single-argument form.
		Log.d(tag, tag + log);
	}

	public static void showErrorLog(String tag, String log) {
		Log.e(tag, tag + log);
	}

	public static boolean isClassExist(String className){
		try {
			// Checking for the class if class exist then return true else false
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        catch (Error e)
        {
        	e.printStackTrace();
        }
		return false;
	}
	
	public static int checkNetworkType(Context context) {
		int networkType = -1001;// returned when there is no active network
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			// The value is one of the ConnectivityManager TYPE_ constants.
			networkType = networkInfo.getType();
		}
		return networkType;
	}
	
	public static long getMillsecondsSinceBoot() {
		// The clock counts from boot, including deep sleep, and is unaffected by changes to the
		// wall clock.
		return SystemClock.elapsedRealtime();
	}
	
	public static boolean isDeviceRooted() {		
		try {
			// The first check is a build signed with test keys.
			if (android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys"))
			{
				return true;
			}
			String [] superuserFolder =  new String[] {
					"/system/app/Superuser.apk",
					"/sbin/su",
					"/system/bin/su",
					"/system/xbin/su",
					"/data/local/xbin/su",
					"/data/local/bin/su",
					"/system/sd/xbin/su",
					"/system/bin/failsafe/su",
					"/data/local/su",
					"/su/bin/su"};
			// The second check is any known su binary or Superuser package path that exists, which
			// returns true at once.
			for (String path : superuserFolder) {
				if (new java.io.File(path).exists()) 
					return true;
			}

			Process process = null;
			try 
			{
				// The last check runs "which su"; any output line means su is on the path.
				process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				if (in.readLine() != null) 
					return true;
				else
					return false;
			} 
			catch (Throwable t) 
			{
				// A missing which binary or any failure starting it counts as not rooted.
				return false;
			}
			finally
			{
				// The child process is destroyed on every exit from the try block, including the
				// early returns.
				if (process != null) 
					process.destroy();
			}		

		} catch (Exception|Error e) {
		}
		// Reached only when an Exception or Error escapes the checks above.
		return false;		
	}
	

	public static long parseDateFromServerResponse(Map<String, List<String>> headerFields) {
		
		List<String> dateList = null;
		if(headerFields != null){
			// Three common spellings of the key are tried in order; any other casing is not found.
			if(headerFields.containsKey("DATE")){
				dateList = headerFields.get("DATE");
			}
			else if(headerFields.containsKey("date")){
				dateList = headerFields.get("date");
			}
			else if(headerFields.containsKey("Date")){
				dateList = headerFields.get("Date");
			}
			
			// Only the first value of the header is parsed.
			if(dateList != null && dateList.size() > 0) {
				// The pattern matches the HTTP date form, such as "Sun, 06 Nov 1994 08:49:37 GMT".
				// Locale.ENGLISH keeps the day and month names parseable on any device locale.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
				try {
					Calendar calendar = Calendar.getInstance();
					// The parsed text already carries its zone, so the result is absolute epoch
					// milliseconds.
					calendar.setTime(simpleDateFormat.parse(dateList.get(0)));
					return calendar.getTimeInMillis();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// 0 means no headers, no date header, or a date that could not be parsed.
		return 0;
	}
	
	public static void restartApplication(Context context) {
		// The restart target is the caller's own class, so context should be an Activity for the
		// new start to open a screen.
		Intent mStartActivity = new Intent(context, context.getClass());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mStartActivity);
		if(context instanceof Activity)
			((Activity)context).finish();
		// The process exits with status 0 right after the start request, so nothing after this
		// call runs.
		Runtime.getRuntime().exit(0);
	}
	
	public static boolean isStringValid(String str) {
		// Only null and "" are invalid; whitespace such as " " counts as valid.
		if(str == null || str.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
}
