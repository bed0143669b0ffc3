/*
 * Binds a Post to a preview row and loads its image off the main thread. bindItem shows a
 * small-size mark when the photo's metadata gives a width or height under 800 pixels, then starts
 * a LoadImageRunnable on a new thread. The runnable sizes the image view to 80% of the screen
 * width with a height of 1.5 times that. It decodes the image at half resolution, turns landscape
 * bitmaps to portrait and posts a FinishLoadImageRunnable to the UI thread. The image view's tag
 * holds the latest runnable, so a recycled holder shows only the bitmap of its most recent bind.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.torvatix.babygram.Helpers.ImageHelper;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Meta;
import br.com.torvatix.babygram.Model.Post;

class OrderPreviewItemViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private ImageView imgPreview, imgSmallSizeMark;

    /**
     * The context must be an Activity: the loaders cast it to reach the window manager and
     * runOnUiThread.
     */
    OrderPreviewItemViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;

        imgPreview = (ImageView) itemView.findViewById(R.id.imgPreview);
        imgSmallSizeMark = (ImageView) itemView.findViewById(R.id.imgSmallSizeMark);
        // Takes the fragment's static listener as it is at construction time; it is null if the
        // fragment has not set it yet.
        itemView.setOnClickListener(OrderPreviewFragment.myOnClickListener);
    }

    public void bindItem(Post item, int position) {

        try {
            String uri = null;
            // uri stays null when the item or its photo is missing, and it is still handed to the
            // loader.
            if (item != null && item.getPhoto() != null) {
                uri = PostHelper.getOriginalPhoto(item.getPhoto());
            }

            if (item != null && item.getMeta() != null) {
                Meta meta = item.getMeta();

                boolean isSmallSizePhoto = false;
                // A width or height of zero or less counts as unknown, so the photo is not marked.
                // Example: 1080x600 is marked because 600 < 800; 1080x1920 is not.
                if (meta.getWidth() > 0 && meta.getHeight() > 0) {
                    // TODO: fazer variavel minValidPixels
                    if (meta.getWidth() < 800 || meta.getHeight() < 800) {
                        isSmallSizePhoto = true;
                    }
                }

                // Set on every bind because a recycled view may still show the mark from its
                // previous item.
                imgSmallSizeMark.setVisibility(isSmallSizePhoto ? View.VISIBLE : View.GONE);
            } else {
                // Without meta the photo is not marked, whatever the recycled view showed before.
                imgSmallSizeMark.setVisibility(View.GONE);
            }

            LoadImageRunnable loadImageRunnable = new LoadImageRunnable(uri);
            // Each bind starts its own thread; rapid scrolling can leave several loads running for
            // the same view, and the tag check discards the older ones.
            Thread mThread = new Thread(loadImageRunnable);
            mThread.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return imgPreview.toString();
    }

    private class LoadImageRunnable implements Runnable {

        String uri;
        int photoWidth, photoHeight;

        public LoadImageRunnable(String uri) {
            this.uri = uri;
            // The latest bind owns the view: an older, slower load must not set its bitmap.
            imgPreview.setTag(this);

            // Define o tamanho do placeholder de acordo com o tamanho da tela: 80% da largura,
            // com altura de 1,5 vezes essa largura
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Example: a screen 1080 pixels wide gives 864 x 1296.
            photoWidth = (int) (metrics.widthPixels * 0.80);
            photoHeight = (int) (photoWidth * 1.5);

            // Layout params can be null before the view has been attached to a parent.
            ViewGroup.LayoutParams params = imgPreview.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(photoWidth, photoHeight);
            } else {
                params.width = photoWidth;
                params.height = photoHeight;
            }

            imgPreview.setLayoutParams(params);
        }

        @Override
        public void run() {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each dimension, which gives a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap bitmap = ImageHelper.getBitmapFromUrl(uri, options);

            if (bitmap != null) {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                // Retorna a imagem original caso não consiga rotacionar para vertical.
                if (bh < bw) {
                    // Rotaciona o bitmap para vertical
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // Rotating by 90 degrees swaps the dimensions, so an 800x600 bitmap comes out
                    // as 600x800. Square and portrait bitmaps skip this step.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);

                    // Retorna o bitmap rotacionado caso não seja nulo
                    if (rotatedBitmap != null) {
                        bitmap = rotatedBitmap;
                    }
                }
            }

            // Passes itself so the UI step can compare it with the view's current tag.
            FinishLoadImageRunnable finishLoadImageRunnable = new FinishLoadImageRunnable(bitmap, this);
            ((Activity) mContext).runOnUiThread(finishLoadImageRunnable);
        }
    }

    private class FinishLoadImageRunnable implements Runnable {

        Bitmap bitmap;
        LoadImageRunnable loadImageRunnable;

        public FinishLoadImageRunnable(Bitmap bitmap, LoadImageRunnable loadImageRunnable) {
            this.bitmap = bitmap;
            this.loadImageRunnable = loadImageRunnable;
        }

        @Override
        public void run() {
            // A later bind has replaced the tag, so this result belongs to an item the view no
            // longer shows. When the tag matches, a null bitmap is still set and clears the image.
            if (imgPreview.getTag() != loadImageRunnable) return;
            imgPreview.setImageBitmap(bitmap);
            imgPreview.invalidate();
        }
    }
}
