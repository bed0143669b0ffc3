/*
 * Shows a tutorial page with skip, next and step buttons that drive the hosting TutorialActivity.
 * onCreateView inflates fragment_tutorial_second, keeps the activity and finds the views, and
 * onViewCreated then sets fonts and click handlers on those fields. Skipping finishes the
 * activity. Next and the third-step button call goToPage(2), and the first-step button calls
 * goToPage(0), so with PAGES_COUNT at 1 only the first-step button changes the page.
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

public class TutorialSecondFragment extends Fragment {

    private TutorialActivity mTutorialActivity;

    private TextView txtTutorial2Jump;
    private TextView txtTutorial2Next;
    private TextView txtTutorial2Step2;
    private TextView txtTutorial2Text01;
    private Button btTutorial2FirstStep;
    private Button btTutorial2ThirdStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_second, container, false);

        // The cast throws ClassCastException if the host is not a TutorialActivity, and every
        // click handler relies on it.
        mTutorialActivity = (TutorialActivity) getActivity();

        txtTutorial2Jump = (TextView) v.findViewById(R.id.txtTutorial2Jump);
        txtTutorial2Next = (TextView) v.findViewById(R.id.txtTutorial2Next);
        txtTutorial2Step2 = (TextView) v.findViewById(R.id.txtTutorial2Step2);
        txtTutorial2Text01 = (TextView) v.findViewById(R.id.txtTutorial2Text01);
        btTutorial2FirstStep = (Button) v.findViewById(R.id.btTutorial2FirstStep);
        btTutorial2ThirdStep = (Button) v.findViewById(R.id.btTutorial2ThirdStep);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each line reloads the font from assets: Chewy for headings and buttons, and Dosis-Bold
        // for the body text.
        txtTutorial2Jump.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorial2Next.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorial2Step2.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorial2Text01.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(),"fonts/Dosis-Bold.ttf"));
        btTutorial2FirstStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        btTutorial2ThirdStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));

        // Ends the activity, leaving the tutorial at once.
        txtTutorial2Jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.finish();
            }
        });

        // goToPage(2) needs PAGES_COUNT of at least 3; at 1 the range check rejects it and the
        // click does nothing. The third-step button below behaves the same way.
        txtTutorial2Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.goToPage(2);
            }
        });

        // Index 0 is always within range while PAGES_COUNT is at least 1, so this click selects
        // the first page once the pager and adapter are set, and then notifies the adapter.
        btTutorial2FirstStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.goToPage(0);
            }
        });

        btTutorial2ThirdStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.goToPage(2);
            }
        });
    }

}
