/*
 * Shows one picture full screen, taken either from a post passed in the arguments or, when no post
 * is given, from a picture URI. onCreateView reads the arguments into two static fields, and
 * onActivityCreated picks which source to load. Both loading paths switch the activity window to
 * full screen. A post's photo goes through a Picasso Target that stores the decoded bitmap and
 * puts it into the zoomable view, while a bare URI is loaded straight into that view. The fragment
 * is retained across configuration changes, and onPause cancels the pending Target load.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Helpers.TouchImageView;
import br.com.torvatix.babygram.Model.Post;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PostPreviewFragment extends Fragment {

    public static final String TAG = "PostPreviewFragment";

    /**
     * Static, so the post and URI are shared by every instance and outlive the fragment. A call
     * with arguments overwrites the post, and reads a URI only if no post came with them. A call
     * without arguments keeps the last values.
     */
    private static Post mCurrentPost;
    private static Uri mPictureUri;
    /** Kept per instance, so a finished activity is not held after its fragment is gone. */
    private Activity mActivity;

    /**
     * Set only on the Target path; it stays null for URI loads and after a failed load.
     */
    private Bitmap mCurrentLoadedBitmap;

    TouchImageView imgPicturePreview;

    public PostPreviewFragment() {
        super();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a retained instance, onCreate runs once, but onCreateView and onActivityCreated run
        // again for each new view, so the arguments are re-read and the picture reloaded.
        setRetainInstance(true);
    }


    private final Target mTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mCurrentLoadedBitmap = bitmap;
            imgPicturePreview.setImageBitmap(mCurrentLoadedBitmap);
            imgPicturePreview.invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            mCurrentLoadedBitmap = null;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Clears the previous picture so an old bitmap is not shown while the new one loads;
            // after a failed load the view stays empty.
            imgPicturePreview.setImageBitmap(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post_preview, container, false);

        mActivity = getActivity();
        mCurrentLoadedBitmap = null;
        imgPicturePreview = (TouchImageView) rootView.findViewById(R.id.imgPicturePreview);
        // Picasso holds a Target only weakly, so tagging the view with it keeps the target
        // reachable while the load is in flight.
        imgPicturePreview.setTag(mTarget);

        Bundle args = getArguments();

        if(args != null) {
            mCurrentPost = args.containsKey("ARG_POST") ? (Post) args.getParcelable("ARG_POST") : null;
            // The URI is read only when no post was given, and onActivityCreated loads the post
            // whenever one is set, so a post wins over a URI.
            if (mCurrentPost == null) {
                mPictureUri = args.containsKey("ARG_PICTURE_URI") ? (Uri) args.getParcelable("ARG_PICTURE_URI") : null;
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(mCurrentPost == null) {
            showPictureFromUri(mPictureUri);
        } else {
            loadPostInfo(mCurrentPost);
        }
    }

    private void showPictureFromUri(Uri pictureUri) {
        showPictureState();

        Picasso.with(mActivity)
                .load(pictureUri)
                .placeholder(R.drawable.grid_item_gray_bg)
                .error(R.drawable.grid_item_gray_bg)
                .fit()
                .centerInside()
                .into(imgPicturePreview);
    }

    private void loadPostInfo(Post post) {
        if(post != null) {

            String originalUrl = PostHelper.getOriginalPhoto(post.getPhoto());
            // Loads the full-size photo URL that PostHelper derives from the post's photo, with no
            // fit, so the bitmap arrives at its own size and the view scales it.
            Picasso.with(mActivity).load(originalUrl).into(mTarget);
        }

        showPictureState();
    }


    private void showPictureState() {
        // Needs mActivity, which onCreateView sets before onActivityCreated calls this.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imgPicturePreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgPicturePreview.invalidate();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the Target load is cancelled, so no bitmap is pushed into the view while the
        // fragment is paused.
        Picasso.with(mActivity).cancelRequest(mTarget);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
