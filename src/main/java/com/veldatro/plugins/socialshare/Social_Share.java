/*
 * On creation, decodes the bundled asset ImageToShare.jpg and reads the asset game_video.mp4 into
 * memory. It writes the video bytes to VideoShare.mp4 in the external cache and shares that file
 * through SocialClass as video, with text "Video" and subject "Video Share". Because the include
 * list is null, SocialClass keeps no package and shows a chooser with no rows.
 */
package com.veldatro.plugins.socialshare;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.veldatro.plugins.utilities.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Social_Share  extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
        getBitmapBytes();
        byte[] videoBytes = getVideoBytes();
        // Gets back "<external cache>/VideoShare.mp4", which OnSocialShareVideoText then maps to a
        // content URI through the FileProvider.
        String path = SocialClass.saveFileInCacheDir(this,videoBytes,"VideoShare.mp4");
        SocialClass.OnSocialShareVideoText(this, "Video", "Video Share",path,null);
    }

    /**
     * Decodes ImageToShare.jpg from the assets and re-encodes it as JPEG at quality 70, returning
     * the bytes, or null if the asset cannot be opened or read.
     */
    public byte[] getBitmapBytes()
    {
            AssetManager assetManager = getAssets();
            AssetFileDescriptor fileDescriptor;
            try
            {
                fileDescriptor = assetManager.openFd("ImageToShare.jpg");
                InputStream inputStream = fileDescriptor.createInputStream();
                Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70,stream);

                return stream.toByteArray();
            }
            catch (IOException e1)
            {
                    e1.printStackTrace();
            }
            return null;
    }

    public byte[] getVideoBytes()
    {
        AssetManager assetManager = getAssets();
        FileInputStream stream = null;
        try
        {
            // openFd only works for assets stored uncompressed in the APK; otherwise it throws,
            // and null is returned.
            AssetFileDescriptor videoDescriptor = assetManager.openFd("game_video.mp4");
            stream = videoDescriptor.createInputStream();
            System.out.println("Array Size: "+stream.available());

            ByteArrayOutputStream byteBufferStream = new ByteArrayOutputStream();

            // count tracks reads, not bytes: a 3000-byte asset read in 1024-byte chunks gives
            // 1024, 1024 and 952, so count is 3.
            int count = 0;
            try
            {
                byte[] b = new byte[1024];
                int n;
                // Reading stops at end of stream (-1) or on a zero-length read. A read error keeps
                // the bytes gathered so far, which are still returned.
                while ((n = stream.read(b)) > 0)
                {
                    byteBufferStream.write(b, 0, n);
                    count++;
                }
            }
            catch (IOException e) {e.printStackTrace();}

            byteBufferStream.flush();
            byte[] bytes = byteBufferStream.toByteArray();

            System.out.println("Array Size: "+byteBufferStream.size());
            System.out.println("Array Size Count: "+count);

            stream.close();
            byteBufferStream.close();

            return bytes;

        } catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even after the explicit close above, and also when openFd threw and stream is
            // still null.
            Util.closeStream(stream);
        }
        return null;
    }



}
