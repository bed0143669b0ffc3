/*
 * Loads a bitmap off the main thread from a URL, falls back to a bundled resource when that
 * returns null, optionally downsamples and blurs it, and then sets it on the target ImageView on
 * the main thread. The constructors only store settings; the work starts when the caller executes
 * the task.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import br.com.torvatix.babygram.Helpers.ImageHelper;

/**
 * Async task used to download an image.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private Context context;
    private String url;
    private ImageView imageView;
    private boolean shouldBeRounded;
    private int defaultResourceId;
    private boolean shouldBeBlurred;

    public ImageLoadTask(Context _context, String _url, ImageView _imageView) {
        // Chained constructors default the resource id to 0 and rounding to false; blurring is
        // turned on only through the six-argument constructor.
        this(_context, _url, _imageView, 0, false);
    }

    public ImageLoadTask(Context _context, String _url, ImageView _imageView, boolean _shouldBeRounded) {
        this(_context, _url, _imageView, 0, _shouldBeRounded);
    }

    public ImageLoadTask(Context _context, String _url, ImageView _imageView, int _defaultResourceId) {
        this(_context, _url, _imageView, _defaultResourceId, false);
    }

    public ImageLoadTask(Context _context, String _url, ImageView _imageView, int _defaultResourceId, boolean _shouldBeRounded) {
        this.context = _context;
        this.url = _url;
        this.imageView = _imageView;
        this.shouldBeRounded = _shouldBeRounded;
        this.defaultResourceId = _defaultResourceId;
    }

    public ImageLoadTask(Context _context, String _url, ImageView _imageView, int _defaultResourceId, boolean _shouldBeRounded, boolean _shouldBeBlurred) {
        this.context = _context;
        this.url = _url;
        this.imageView = _imageView;
        this.shouldBeRounded = _shouldBeRounded;
        this.defaultResourceId = _defaultResourceId;
        this.shouldBeBlurred = _shouldBeBlurred;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (shouldBeBlurred) {
            // An inSampleSize of 8 decodes at one eighth of the width and height, 1/64 of the
            // pixels, which is enough detail for an image that will be blurred anyway.
            options.inSampleSize = 8;
        }
        Bitmap myBitmap = ImageHelper.getBitmapFromUrl(url, options);
        if (myBitmap == null) {
            myBitmap = BitmapFactory.decodeResource(context.getResources(), defaultResourceId, options);
        }

        if (shouldBeBlurred) {
            myBitmap = ImageHelper.blurBitmap(myBitmap, context);
        }
        return myBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        try {
            if (imageView != null) {
                // Runs on the main thread, so the view can be touched here; a null result is
                // passed on as is.
                imageView.setImageBitmap(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
