package br.com.torvatix.babygram.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageHelper {

    /** Shorter side, in pixels, that getCompressedThumbnail keeps at least (unless the picture is smaller). */
    private static final int THUMBNAIL_SIZE = 300;
    private static final int BLUR_RADIUS = 8;
    private static final int BLUR_PASSES = 3;

    /**
     * The MediaStore content Uri of an image file: the existing entry for its path, or a new entry
     * when the file exists but is not in the MediaStore yet. Null otherwise.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * A small copy of a local picture (content or file Uri) for previews: decoded at the largest
     * power-of-two reduction that keeps its shorter side at THUMBNAIL_SIZE or more.
     */
    public static Bitmap getCompressedThumbnail(Context context, Uri pictureUri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(pictureUri);
        try {
            BitmapFactory.decodeStream(input, null, bounds);
        } finally {
            if (input != null) input.close();
        }

        int shorterSide = Math.min(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (shorterSide / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }

        input = context.getContentResolver().openInputStream(pictureUri);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            if (input != null) input.close();
        }
    }

    /**
     * The thumbnail of a local picture as JPEG in Base64, as the backend takes a kid's photo or a
     * mother's avatar.
     */
    public static String getBase64Thumbnail(Context context, Uri pictureUri) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        getCompressedThumbnail(context, pictureUri).compress(Bitmap.CompressFormat.JPEG, 90, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getBitmapFromUrl(String url) {
        return getBitmapFromUrl(url, null);
    }

    /**
     * Downloads and decodes an image with the given decoding options. Blocks, so it is called off
     * the UI thread. Null when the URL is null or the download or decoding fails.
     */
    public static Bitmap getBitmapFromUrl(String url, BitmapFactory.Options options) {
        if (url == null) return null;

        InputStream input = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            input = connection.getInputStream();
            return BitmapFactory.decodeStream(input, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A blurred copy of the bitmap: a few passes of a box blur over rows and columns, which come
     * close to a gaussian blur. Null gives null.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with the BLUR_RADIUS pixels on either side of it along rows (horizontal)
     * or columns, keeping running sums of each channel over the window.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;

        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            long a = 0, r = 0, g = 0, b = 0;

            for (int k = 0; k < Math.min(BLUR_RADIUS, length); k++) {
                int p = in[start + k * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }

            for (int i = 0; i < length; i++) {
                int addIndex = i + BLUR_RADIUS;
                if (addIndex < length) {
                    int p = in[start + addIndex * step];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                }
                int removeIndex = i - BLUR_RADIUS - 1;
                if (removeIndex >= 0) {
                    int p = in[start + removeIndex * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                }
                int count = Math.min(i + BLUR_RADIUS, length - 1) - Math.max(i - BLUR_RADIUS, 0) + 1;
                out[start + i * step] = (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
            }
        }
    }
}
