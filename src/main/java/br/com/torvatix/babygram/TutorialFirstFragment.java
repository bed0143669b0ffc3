/*
 * Shows one tutorial page with skip, next and step buttons that drive the hosting
 * TutorialActivity. onCreateView inflates fragment_tutorial_first, keeps the activity and finds
 * every view. onViewCreated runs after that and relies on those fields to set fonts and attach
 * click handlers. Skipping finishes the activity, and the other buttons call goToPage with 1 or 2,
 * which the activity honours only when the index is below its PAGES_COUNT.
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

public class TutorialFirstFragment extends Fragment {

    private TutorialActivity mTutorialActivity;

    private TextView txtTutorial1Jump;
    private TextView txtTutorial1Next;
    private TextView txtTutorial1Step1;
    private TextView txtTutorial1Text01;
    private Button btTutorial1SecondStep;
    private Button btTutorial1ThirdStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_first, container, false);

        // The cast throws ClassCastException if the hosting activity is not a TutorialActivity,
        // and every click handler below depends on this field.
        mTutorialActivity = (TutorialActivity) getActivity();

        txtTutorial1Jump = (TextView) v.findViewById(R.id.txtTutorial1Jump);
        txtTutorial1Next = (TextView) v.findViewById(R.id.txtTutorial1Next);
        txtTutorial1Step1 = (TextView) v.findViewById(R.id.txtTutorial1Step1);
        txtTutorial1Text01 = (TextView) v.findViewById(R.id.txtTutorial1Text01);
        btTutorial1SecondStep = (Button) v.findViewById(R.id.btTutorial1SecondStep);
        btTutorial1ThirdStep = (Button) v.findViewById(R.id.btTutorial1ThirdStep);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each line loads the font file from assets again. Chewy is used for the headings and
        // buttons, and Dosis-Bold for the body text.
        txtTutorial1Jump.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorial1Next.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorial1Step1.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorial1Text01.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(),"fonts/Dosis-Bold.ttf"));
        btTutorial1SecondStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        btTutorial1ThirdStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));

        // Finishing the activity skips the rest of the tutorial entirely.
        txtTutorial1Jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.finish();
            }
        });

        // goToPage(1) moves the pager only if PAGES_COUNT is above 1. At the current value of 1,
        // this click and the second-step button have no effect.
        txtTutorial1Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.goToPage(1);
            }
        });

        btTutorial1SecondStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.goToPage(1);
            }
        });

        // Page 2 is reachable only when PAGES_COUNT is at least 3; below that, goToPage ignores
        // the call.
        btTutorial1ThirdStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.goToPage(2);
            }
        });

    }

}
