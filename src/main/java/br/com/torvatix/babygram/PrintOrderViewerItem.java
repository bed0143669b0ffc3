/*
 * Pairs a photo URI with a flag that is set when the photo's known width or height is below 800
 * pixels; the grid cell shows a marker for flagged photos.
 */
package br.com.torvatix.babygram;

import android.net.Uri;

public class PrintOrderViewerItem {
    private Uri uri;
    private boolean isSmallSizePhoto;

    public PrintOrderViewerItem() {

    }

    public PrintOrderViewerItem(Uri uri, boolean isSmallSizePhoto) {
        this.uri = uri;
        this.isSmallSizePhoto = isSmallSizePhoto;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isSmallSizePhoto() {
        return isSmallSizePhoto;
    }

    public void setIsSmallSizePhoto(boolean isSmallSizePhoto) {
        this.isSmallSizePhoto = isSmallSizePhoto;
    }
}
