/*
 * Shows one in-app message taken from the fragment arguments under "ARG_IN_APP_MESSAGE": a title,
 * a body text and an optional image loaded with Picasso, plus a close button that finishes the
 * host activity. onCreateView does all the work. It binds the views, fills or hides each part,
 * starts the image load whose callbacks switch the spinner and image through showImageProgressBar
 * and hideImage, and records an analytics event with the message fields. With no message in the
 * arguments, the three content views are hidden and no event is sent. Fonts are applied last from
 * assets in both cases.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.notification.InAppMessage;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class InAppMessageFragment extends Fragment {

    ProgressBar indeterminateProgressBar;
    TextView txtTitle;
    ImageView imgMainImage;
    TextView txtMessage;
    Button btClose;

    /**
     * Set in onCreateView. The close button and setControlsTypeFace both read it, so they depend
     * on onCreateView having run while the fragment is attached.
     */
    Activity mActivity;
    Fragment mFragment;
    InAppMessage mInAppMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stays null unless the message has a non-empty image URL, and that null is what
        // Picasso.load receives below.
        String imageUrl = null;
        View rootView = inflater.inflate(R.layout.fragment_in_app_message, container, false);

        mActivity = getActivity();
        mFragment = this;

        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        imgMainImage = (ImageView) rootView.findViewById(R.id.imgMainImage);
        txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);
        btClose = (Button) rootView.findViewById(R.id.btClose);
        indeterminateProgressBar = (ProgressBar) rootView.findViewById(R.id.indeterminateProgressBar);

        // Get the in-app message passed as argument
        Bundle bundle = this.getArguments();
        // The parcelable is read only when the key is present. A missing bundle or key leaves
        // mInAppMessage null, which sends control to the hide-everything branch.
        mInAppMessage = (bundle != null && bundle.containsKey("ARG_IN_APP_MESSAGE"))
                ? (InAppMessage)bundle.getParcelable("ARG_IN_APP_MESSAGE")
                : null;

        if (mInAppMessage == null) {
            txtTitle.setText(null);
            txtTitle.setVisibility(View.GONE);
            txtMessage.setText(null);
            txtMessage.setVisibility(View.GONE);
            imgMainImage.setImageBitmap(null);
            imgMainImage.setVisibility(View.GONE);

        } else {

            txtTitle.setText(mInAppMessage.getTitle());
            // A null or empty title makes the view GONE so it takes no space. The same test is
            // applied to the message text below.
            txtTitle.setVisibility(TextUtils.isEmpty(mInAppMessage.getTitle()) ? View.GONE : View.VISIBLE);

            txtMessage.setText(mInAppMessage.getMessage());
            txtMessage.setVisibility(TextUtils.isEmpty(mInAppMessage.getMessage()) ? View.GONE : View.VISIBLE);

            // An empty string is turned into null here, so for example an image_url of "" ends
            // with showImageProgressBar(false) and no spinner.
            imageUrl = !TextUtils.isEmpty(mInAppMessage.getImage_url()) ? mInAppMessage.getImage_url() : imageUrl;

            // Load message image
            // With an image URL the spinner shows and the image hides; Picasso runs no callback
            // for a null URL, so without one the spinner never shows.
            showImageProgressBar(imageUrl != null);
            // onSuccess swaps them back and onError hides both. The same black background serves
            // as placeholder and error drawable.
            Picasso.with(mActivity)
                    .load(imageUrl)
                    .placeholder(R.drawable.grid_item_black_bg)
                    .error(R.drawable.grid_item_black_bg)
                    .fit()
                    .centerInside()
                    .into(imgMainImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            showImageProgressBar(false);
                        }

                        @Override
                        public void onError() {
                            hideImage();
                        }
                    });

            // This runs after the load has started and sets the image view's visibility from the
            // URL alone, overriding the image visibility that showImageProgressBar set above.
            imgMainImage.setVisibility(!TextUtils.isEmpty(mInAppMessage.getImage_url()) ? View.VISIBLE : View.GONE);

            // Analytics
            try {
                // The four message fields become the event properties. JSONObject.put throws the
                // checked JSONException, hence the catch, and any failure here only prints a trace
                // and leaves the screen as built.
                JSONObject analyticsProp = new JSONObject();
                analyticsProp.put("IamTitle", mInAppMessage.getTitle());
                analyticsProp.put("IamMessage", mInAppMessage.getMessage());
                analyticsProp.put("IamPhoto", mInAppMessage.getImage_url());
                analyticsProp.put("IamExpiryDate", mInAppMessage.getExpiry_date());
                AnalyticsHelper.trackEvent(
                        "Open In-app Message",
                        "InAppMessagePage",
                        analyticsProp
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Closing finishes the whole host activity, not just this fragment. It is wired outside
        // the if/else, so the screen can still be left when no message was passed.
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        // Runs for both branches, after every view is looked up. Each call loads the font files
        // again from assets.
        setControlsTypeFace();

        return rootView;
    }

    /**
     * Spinner and image are kept as opposites: true shows the spinner and hides the image, and
     * false does the reverse.
     */
    private void showImageProgressBar(boolean visible) {
        indeterminateProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        imgMainImage.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Used on a failed load. Hiding the image view also hides the black error drawable that
     * Picasso sets on it.
     */
    private void hideImage() {
        indeterminateProgressBar.setVisibility(View.GONE);
        imgMainImage.setVisibility(View.GONE);
    }

    /**
     * The title and close button share one font and the message body uses another, each read from
     * its asset path.
     */
    private void setControlsTypeFace() {

        txtTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Chewy.ttf"));
        txtMessage.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        btClose.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Chewy.ttf"));
    }
}
