package br.com.torvatix.babygram;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that loads its picture from a URL through a Volley ImageLoader and tells a
 * ResponseObserver how the load ended.
 */
public class FeedImageView extends ImageView {

    public interface ResponseObserver {
        public void onError();

        public void onSuccess();
    }

    private ResponseObserver mObserver;
    private ImageLoader.ImageContainer mImageContainer;

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    /**
     * A recycled row's view drops the load it started for its previous URL, so a late answer
     * cannot show the wrong picture. A picture in the loader's cache is shown at once.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
        }
        setImageBitmap(null);

        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // An immediate answer without a bitmap only means the load has started.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    if (mObserver != null) {
                        mObserver.onSuccess();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mObserver != null) {
                    mObserver.onError();
                }
            }
        });
    }
}
