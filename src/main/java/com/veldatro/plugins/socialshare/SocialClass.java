/*
 * Shares text, an image or a video from a Unity game through an ACTION_SEND intent. The
 * OnSocialShare methods turn a file path into a FileProvider content URI and pass it to share. On
 * the UI thread, share lists the installed handlers for the MIME type and keeps those whose
 * package is in a comma-separated include list. It then either opens a single match directly or
 * shows a chooser. invokeApplication builds the final intent, starts it and reports the package
 * back to Unity. The other helpers write bytes or bitmaps into the external cache or the media
 * store to produce files and URIs to share.
 */
package com.veldatro.plugins.socialshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.veldatro.plugins.utilities.Util;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialClass
{
    Activity activity;
    
    private static final String SHARE_TYPE_IMAGE = "image/*";
    private static final String SHARE_TYPE_TEXT = "text/*";
    private static final String SHARE_TYPE_VIDEO = "video/*";

    /**
     * Social share using the text
     * @param context Activity context
     * @param textToShare text to share
     * @param shareTitle share subject
     * @param pkgToInclude package names to include (comma seperated)
     */
    public static void OnSocialShareText(Context context, String textToShare, String shareTitle, String pkgToInclude)
    {
            // Passes a null URI, so share has no file to grant and invokeApplication adds no
            // stream.
            share(context,null, SHARE_TYPE_TEXT, textToShare,shareTitle,pkgToInclude);
    }
    
    /**
     * Social share using the image and text
     * @param context Activity context
     * @param textToShare text to share
     * @param shareTitle share subject
     * @param filePath image file path
     * @param pkgToInclude package names to include (comma seperated)
     */
    public static void OnSocialShareImageText(final Context context, String textToShare, String shareTitle, String filePath, String pkgToInclude)
    {
            // The path must lie under a directory that the app's FileProvider is set up to serve;
            // otherwise getUriFromFile returns null.
            Uri URI = getUriFromFile(context,filePath);
            share(context, URI , SHARE_TYPE_IMAGE, textToShare,shareTitle,pkgToInclude);
    }

    /**
     * Social share using the video and text
     * @param context Activity context
     * @param textToShare text to share
     * @param shareTitle share subject
     * @param filePath video file path
     * @param pkgToInclude package names to include (comma seperated)
     */
    public static void OnSocialShareVideoText(Context context, String textToShare, String shareTitle, String filePath, String pkgToInclude)
    {
            Uri videoUri = getUriFromFile(context,filePath);
            share(context, videoUri , SHARE_TYPE_VIDEO, textToShare,shareTitle,pkgToInclude);
    }

    private static void share( final Context context,final Uri fileUri,final String shareType,final String textToShare, final String shareTitle, final String pkgToInclude)
    {
        // The context must be an Activity; any other context fails this cast with
        // ClassCastException before anything is posted to the UI thread.
        final Activity activity = (Activity) context;
        // The query, the filtering and the dialog all run on the UI thread, so the dialog can be
        // built and shown even when this is called from another thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Any exception in here is printed, and the share then ends without a dialog or a
                // launched app.
                try
                {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType(shareType);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
                    final List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    final List<String> packageNamesList = new ArrayList<String>();
                    List<String> pkgList = new ArrayList<String>();
                    // The include list is split on commas with no trimming, e.g. "com.a,com.b"
                    // gives ["com.a", "com.b"], but "com.a, com.b" gives " com.b", which matches
                    // no package.
                    if(pkgToInclude !=null) pkgList = Arrays.asList(pkgToInclude.split(","));

                   for(ResolveInfo resolveInfo: resolveInfoList)
                    {
                        String packageName = resolveInfo.activityInfo.packageName;
                        // Only apps named in pkgToInclude are kept; with a null include list,
                        // packageNamesList stays empty and the chooser shows no rows.
                        if(pkgList.contains(packageName))
                        {
                            // For file shares, each kept package is granted read access to the URI
                            // so it can open the content URI when launched.
                            if(shareType != SHARE_TYPE_TEXT) context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            packageNamesList.add(packageName);
                        }
                    }

                    // One resolver that is not in pkgToInclude leaves no name, and the empty
                    // chooser below is shown instead.
                    if(resolveInfoList.size() == 1 && packageNamesList.size() == 1)
                    {
                            // Exactly one installed handler that is also in the include list is
                            // launched at once, with no dialog.
                            ResolveInfo resolveInfo = resolveInfoList.get(0);
                            String packageName = packageNamesList.get(0);
                            invokeApplication(activity,packageName,resolveInfo,shareType,textToShare,shareTitle,fileUri);
                    }
                    else
                    {
                            // Rows come from the filtered packageNamesList, and android.R.id.text1
                            // is the TextView in select_dialog_item that ChooserArrayAdapter
                            // fills.
                            ChooserArrayAdapter adapter = new ChooserArrayAdapter(activity,android.R.layout.select_dialog_item,android.R.id.text1, packageNamesList);

                            AlertDialog.Builder alert ;
                            // Before Honeycomb the default dialog theme is used; from Honeycomb
                            // on, the Holo light theme is requested.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                            {  alert = new AlertDialog.Builder(activity); }
                            else
                            {
                                    alert = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
                            }

                            alert.setIcon(android.R.drawable.ic_menu_share);
                            alert.setTitle("Choose App to share");
                            alert.setAdapter(adapter, new DialogInterface.OnClickListener()
                            {

                                    public void onClick(DialogInterface dialog, int item)
                                    {
                                           ResolveInfo resolveInfo = resolveInfoList.get(item);
                                           // The tapped row index selects the package name shown
                                           // in that row, which invokeApplication then targets.
                                           String packageName = packageNamesList.get(item);

                                           invokeApplication(activity,packageName,resolveInfo,shareType,textToShare,shareTitle,fileUri);
                                    }

                            });
                            alert.show();
                    }
                }
                catch (Exception e) {e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the bytes to fileName in the external cache directory, replacing any file with that
     * name. It returns the path whether or not the write succeeded. If external storage is
     * unavailable, getExternalCacheDir returns null, and the NullPointerException escapes because
     * it is thrown outside the try.
     */
    public static String saveFileInCacheDir(Context context,byte[] dataArray,String fileName)
    {
            String filePath = context.getExternalCacheDir().getAbsolutePath() + "/" + fileName;
            FileOutputStream fos =null;
            try
            {
                System.out.println("Array Size: "+dataArray.length);
                fos = new FileOutputStream(filePath);
                fos.write(dataArray);
            }
            catch (Exception e) {e.printStackTrace();}
            finally
            {
                // Runs after success or failure; fos is still null if opening the file threw.
                Util.closeStream(fos);
            }
            return filePath;
    }

    /**
     * Copy a file into the external cache directory
     * @param imagePath  filePath
     * @param fileName   file name
     * @return cached file location, or null if the copy failed
     */
    public static String saveFileInCacheDir(Context context,String imagePath, String fileName)
    {
        // Uses the same cache location as the byte overload, e.g. fileName "a.png" gives
        // "<external cache>/a.png".
        String filePath = context.getExternalCacheDir().getAbsolutePath()+"/"+fileName;

        // Util.copyFile reports failure as false, and the method then returns null instead of the
        // target path.
        if(!Util.copyFile(imagePath,filePath))
        {
            return null;
        }
        return filePath;
    }

    /**
     * Decodes the bytes to a bitmap and re-encodes it as JPEG at quality 100 into Image.jpg in the
     * external cache, replacing any earlier file. Bytes that cannot be decoded give a null bitmap,
     * the compress call then throws, and the method returns null.
     */
    public static Uri getUriFromCacheDir(Context context, byte[] imageBytes)
    {
        try
        {
            File cacheDir = context.getExternalCacheDir();
            FileOutputStream fos = new FileOutputStream(cacheDir.getAbsolutePath() + "/Image.jpg");
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            // This is a plain file URI, not a FileProvider content URI as getUriFromFile returns.
            return Uri.fromFile(new File(cacheDir.getAbsolutePath() + "/Image.jpg"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Uri getUriFromFile(Context context,String fileName)
    {
        try
        {
            // The authority is the application package name plus ".provider", e.g. package "x.y"
            // gives "x.y.provider". A path outside the provider's roots throws
            // IllegalArgumentException, which is printed, and the method returns null.
            return FileProvider.getUriForFile(context , context.getApplicationContext().getPackageName() + ".provider", new File(fileName));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
       return null;
    }

    /**
     * Builds an ACTION_SEND intent for one package, carrying the message, the subject and the file
     * URI when there is one, and starts it. It then calls OnSocialShareComplete on the Unity
     * object "RGSocialShare" with the package name. That message is sent as soon as startActivity
     * returns, before the target app has done anything.
     */
    private static void invokeApplication(Context context, String packageName,ResolveInfo resolveInfo,String shareType,String message,String Subject,Uri UriFile)
    {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(shareType);

            intent.putExtra(Intent.EXTRA_TEXT, message);
			
	    // Packages whose name contains "instagram" also get the message as EXTRA_TITLE.
	    if(packageName.contains("instagram"))
            {
                 intent.putExtra(Intent.EXTRA_TITLE, message);
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, Subject);
            if(UriFile != null)
            {
                intent.putExtra(Intent.EXTRA_STREAM, UriFile);
            }

            // Limits resolution to activities of that one package.
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            activity.startActivity(intent);
            UnityPlayer.UnitySendMessage("RGSocialShare","OnSocialShareComplete",packageName);
    }
    /**
     * Shows an error dialog whose only button, "NO", just cancels it. It needs a context that can
     * show a dialog, such as an Activity.
     */
    public static void showErrorMessage(Context context, String message)
    {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Error!");
            alertDialog.setMessage(message);
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            alertDialog.show();
    }
    
    /**
     * Saves the bitmap into the device's image media store with the title "Title" and parses the
     * returned content URI string into a Uri.
     */
    public static Uri getBitmapUri(Context inContext, Bitmap inImage) 
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The compressed bytes above are never used; insertImage stores the bitmap itself and
        // returns null when the insert fails, and so does this method.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Goes through the same steps as getBitmapUri, so the result is an image entry in the media
     * store built from the bitmap.
     */
    public static Uri getVideoUri(Context inContext, Bitmap inImage) 
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }
}
