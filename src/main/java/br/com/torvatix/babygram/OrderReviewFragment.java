/*
 * Shows an order review screen with styled texts and a button that opens order confirmation for
 * the posts passed in "ARG_POST_LIST". onCreateView reads the list, sets the action bar title,
 * clears the subtitle and wires the button. onViewCreated applies the asset fonts. onResume turns
 * on the back button on the activity menu, and onStop turns it off.
 */
package br.com.torvatix.babygram;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Model.Post;

import java.util.ArrayList;

public class OrderReviewFragment extends Fragment {

    private ArrayList<Post> mPostList;

    private MainActivity mMainActivity;
    private Button mBtCalculateCost;
    private TextView txtOrderReviewHighlight, txtOrderReviewText;

    public OrderReviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_review, container, false);

        // Set the Action Bar items
        mMainActivity = (MainActivity) getActivity();
        // Assumes the host is a MainActivity; the cast throws otherwise.
        mMainActivity.enableBackOnMenu(true);
        ActionBarHelper.setActionBarTitle(mMainActivity, getString(R.string.title_section_review_order));
        // Clears any subtitle left by the previous screen.
        ActionBarHelper.setActionBarSubtitle(mMainActivity, null);

        // Reset so that a missing argument leaves the list null, which the click handler checks.
        mPostList = null;
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("ARG_POST_LIST")) {
                mPostList = args.getParcelableArrayList("ARG_POST_LIST");
            }
        }

        txtOrderReviewHighlight = (TextView) view.findViewById(R.id.txtOrderReviewHighlight);
        txtOrderReviewText = (TextView) view.findViewById(R.id.txtOrderReviewText);
        mBtCalculateCost = (Button) view.findViewById(R.id.btCalculateCost);
        mBtCalculateCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty list makes the click do nothing, without any message to the
                // user.
                if (mPostList != null && mPostList.size() > 0) {
                    AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.LeftToRight);
                    Globals.getInstance().openOrderConfirmationFragment(animationParams, mPostList, true);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each typeface is loaded from assets again on every view creation.
        txtOrderReviewHighlight.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Chewy.ttf"));
        txtOrderReviewText.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        mBtCalculateCost.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Chewy.ttf"));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMainActivity != null) {
            mMainActivity.enableBackOnMenu(true);
        }
    }

    @Override
    public void onStop() {
        if (mMainActivity != null) {
            mMainActivity.enableBackOnMenu(false);
        }
        super.onStop();
    }
}
