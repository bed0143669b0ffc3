/*
 * Saves a bitmap as a PNG file on external storage and returns a file Uri to it; the bitmap can
 * come from an ImageView, a Drawable, or be passed directly. The file also has a file-extension
 * helper. Each overload unwraps one level and calls the next, ending in getBitmapUri, which writes
 * the file. A null view, a drawable that is not a BitmapDrawable, a null bitmap or a write error
 * each give null. Temp files go under a babygram folder at the storage root, downloaded ones under
 * a babygram folder in the public Pictures directory, and both are named by the current time in
 * milliseconds.
 */
package br.com.torvatix.babygram.Helpers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    /**
     * Splits only at the last dot, through the lookahead: "photo.tar.gz" gives "gz", "name" and
     * "name." give "", and ".png" gives "png". A null name throws.
     */
    public static String getFileExtension(String fileName) {

        String[] tokens = fileName.split("\\.(?=[^\\.]+$)");
        return (tokens.length > 1) ? tokens[1] : "";

    }

    public static Uri getTempLocalBitmapUri(ImageView imgV) {

        Uri bmpUri = null;

        if (imgV != null) {

            Drawable mDrawable = imgV.getDrawable();
            bmpUri = getTempLocalBitmapUri(mDrawable);

        }

        return bmpUri;

    }

    public static Uri getTempLocalBitmapUri(Drawable mDrawable) {

        Uri bmpUri = null;

        if (mDrawable != null && mDrawable instanceof BitmapDrawable) {

            BitmapDrawable bmpDrawable = (BitmapDrawable) mDrawable;

            bmpUri = getTempLocalBitmapUri(bmpDrawable.getBitmap());

        }

        return bmpUri;

    }

    public static Uri getTempLocalBitmapUri(Bitmap bmp) {

        Uri bmpUri = null;

        if (bmp != null) {

            String fileName = Environment.getExternalStorageDirectory()
                    + File.separator + "babygram"
                    + File.separator + "babygram" + System.currentTimeMillis() + ".png";

            bmpUri = getBitmapUri(bmp, fileName);

        }

        return bmpUri;

    }

    public static Uri getDownloadedBitmapUri(ImageView imgV) {

        Uri bmpUri = null;

        if (imgV != null) {

            Drawable mDrawable = imgV.getDrawable();
            bmpUri = getDownloadedBitmapUri(mDrawable);

        }

        return bmpUri;

    }

    public static Uri getDownloadedBitmapUri(Drawable mDrawable) {

        Uri bmpUri = null;

        if (mDrawable != null && mDrawable instanceof BitmapDrawable) {

            BitmapDrawable bmpDrawable = (BitmapDrawable) mDrawable;

            bmpUri = getDownloadedBitmapUri(bmpDrawable.getBitmap());

        }

        return bmpUri;

    }

    public static Uri getDownloadedBitmapUri(Bitmap bmp) {

        Uri bmpUri = null;

        if (bmp != null) {

            String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + File.separator + "babygram"
                    + File.separator + "babygram" + System.currentTimeMillis() + ".png";

            bmpUri = getBitmapUri(bmp, fileName);

        }

        return bmpUri;

    }

    private static Uri getBitmapUri(Bitmap bmp, String fileName) {

        Uri bmpUri = null;

        if (bmp != null && !TextUtils.isEmpty(fileName)) {

            try {
                File file = new File(fileName);
                // Creates the babygram folder if it is missing. The result is ignored, so a
                // failure shows up as an IOException when the stream opens.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return bmpUri;

    }

}
