/*
 * Helpers for image files: turning EXIF orientation codes into rotation angles, decoding a file at
 * a reduced size that fits a requested width and height, and saving a bitmap as a PNG in app
 * storage. The methods are static and share no state, so they can be called in any order.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    // Maps an EXIF orientation value to degrees of rotation
    public static int exifRotation(int orientation) {
        if (orientation == 6) {
            return 90;
        }
        if (orientation == 3) {
            return 180;
        }
        // EXIF codes 6, 3 and 8 give 90, 180 and 270. Every other value gives 0, including 1 and
        // the mirrored codes.
        return orientation == 8 ? 270 : 0;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions; the
     * second decodes the pixels at the chosen sample size. Example: a 4000x3000 image with
     * 1080x1920 requested gets 2 from its height (3000/1920 rounds to 2). Since 4000/2 is still
     * wider than 1080, 4000/1080 rounds to 4, and 4 is used.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (height > reqHeight) {
            try {
                sampleSize = Math.round((float) height / reqHeight);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
        if (width / sampleSize > reqWidth) {
            int round = Math.round((float) width / reqWidth);

            // The larger factor is kept because it shrinks the image more.
            if (round > sampleSize) {
                sampleSize = round;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a PNG named str under the app's external files directory, or under its own files
     * directory when no external storage is mounted. The path is returned even if writing failed,
     * and on failure the bitmap is recycled and must not be used again.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, String str) {
        // The data directory's path is passed as the type, so the file goes into a subfolder of
        // that name inside the external files directory. A null result means no external storage
        // is available.
        File dir = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
        File file = new File((dir != null ? dir : context.getFilesDir()).getAbsolutePath()
                + File.separator + str);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (Throwable e) {
                bitmap.recycle();
                Log.e("SAVE_IMAGE", e.getMessage(), e);
                fileOutputStream.close();
            }
        } catch (Throwable e) {
            bitmap.recycle();
            Log.e("SAVE_IMAGE", e.getMessage(), e);
        }
        return file.getAbsolutePath();
    }

}
