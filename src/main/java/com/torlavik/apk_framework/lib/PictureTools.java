/*
 * Loads images into ImageView instances through Glide, clears Glide's caches, and shrinks image
 * files. scale decodes a file at a reduced sample size. zip re-encodes that bitmap as JPEG at
 * quality 72 into a new temp file under G.getCachePath and returns its path. getBitmapContent
 * reads such a file into bytes and deletes it.
 */
package com.torlavik.apk_framework.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torlavik.apk_framework.data.G;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureTools {

    private static final String TAG = "PICTURE";

    /**
     * Default target for both sides when zip gets no size.
     */
    private static final int ZIP_MAX_SIZE = 600;

    public static void load(Context context, String imgPath, ImageView imgView, int width) {
        load(context, imgPath, imgView, width, width);
    }

    public static void load(Context context, String imgPath, ImageView imgView, int width, int height) {
        if (!ValidateType.NULL.check(imgPath) && imgView != null) {
            // Glide decodes the image at the target size, so no temp file is left behind.
            Glide.with(context).load(imgPath).override(width, height).into(imgView);
        }
    }

    public static void load(Context context, String imgPath, ImageView imgView) {
        if (!ValidateType.NULL.check(imgPath) && imgView != null) {
            Glide.with(context).load(imgPath).into(imgView);
        }
    }

    public static void load(Context context, int imgResourceId, ImageView imgView) {
        // Resource ids of zero or below are ignored.
        if (imgResourceId > 0 && imgView != null) {
            Glide.with(context).load(imgResourceId).into(imgView);
        }
    }

    public static void clear(ImageView imgView) {
        if (imgView != null) {
            Glide.clear(imgView);
        }
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }
    public static void clearCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    public static byte[] getBitmapContent(Context context, String imgPath, int width, int height) {
        String path = PictureTools.zip(context, imgPath, width, height);
        File file = new File(path);
        if(file.exists()){
        }else{
            return null;
        }
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            fileInputStream = new FileInputStream(file);
            byte[] b = new byte[1024];
            int n;
            while (-1 != (n = fileInputStream.read(b))) {
                bos.write(b, 0, n);
            }
            file.delete();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The temp file is deleted whether reading succeeded or failed; after the earlier
            // delete on success, this one has nothing left to remove.
            file.delete();
            CloseableHandle.close(fileInputStream);
            CloseableHandle.close(bos);
        }
        return null;
    }

    public static String zip(Context context, String imgPath) {
        return zip(context, imgPath, ZIP_MAX_SIZE, ZIP_MAX_SIZE);
    }

    public static String zip(Context context, String imgPath, int width, int height) {
        FileOutputStream fileOutputStream = null;
        Bitmap bitmap = scale(imgPath, width, height);
        if (bitmap == null) {
        	Tools.showToast("图片压缩失败！");
            return null;
        }
        // Each call writes a new file named from the current time and Tools.random(10, false);
        // nothing shown removes it except getBitmapContent.
        String tmpFileName = String.format("%s%s", Tools.getDateTime("yyyyMMddHHmmss"), Tools.random(10, false));
        File file = new File(G.getCachePath("temp" + tmpFileName + ".jpg"));
        byte[] bytes = compressBitmap(bitmap, 72);
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
        } catch (IOException e) {
        	Tools.showToast(e.getMessage());
            return null;
        } finally {
            CloseableHandle.close(fileOutputStream);
        }
        return file.getAbsolutePath();
    }

    public static byte[] compressBitmap ( Bitmap bitmap, int compress ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.JPEG, compress , baos);
        byte[] bytes = baos.toByteArray();
        CloseableHandle.close(baos);
        return bytes;
    }

    public static Bitmap scale(String imgPath, int width, int height) {
    	
    	Bitmap bitmap = null;
        if (width <= 0 || height <= 0){
            Log.e(TAG, "Cannot scale image because the targetW/targetH <= 0");
        }
        else{
	        // Get the dimensions of the bitmap
	        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	        // The first decode only fills outWidth and outHeight, without allocating pixels, so
	        // the sample size can be chosen before the real decode.
	        bmOptions.inJustDecodeBounds = true;
	    
	        
	        BitmapFactory.decodeFile(imgPath, bmOptions);
	        bmOptions.inJustDecodeBounds = false;
	        bmOptions.inPurgeable = true;
	        
	        // Determine how much to scale down the image
	        bmOptions.inSampleSize = getInSampleSize( bmOptions,  width, height);

	        // Returns null if the file cannot be decoded, which zip reports with a toast.
	        bitmap = BitmapFactory.decodeFile(imgPath, bmOptions);
        }
        return bitmap;
    }

    /**
     * Divides the longer side by its own target, e.g. a 3000x2000 photo with a 600x600 target
     * gives 3000/600 = 5. BitmapFactory rounds a non-power-of-two sample size down to a power of
     * two, so it decodes at 4, giving 750x500. Images within the target get 1.
     */
    private static int getInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        // Raw height and width of image
        int inSampleSize = 1;
        // If the bounds decode failed, both sizes are -1, neither branch runs, and 1 is returned.
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        if (photoWidth >= photoHeight && photoWidth > targetWidth) {
            inSampleSize = photoWidth / targetWidth;
        } else if (photoWidth <= photoHeight && photoHeight > targetHeight) {
            inSampleSize = photoHeight / targetHeight;
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }
}
