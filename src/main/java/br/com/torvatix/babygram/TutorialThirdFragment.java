/*
 * Shows one page of the tutorial. onCreateView inflates the layout and caches the host
 * TutorialActivity and five views, then onViewCreated applies asset fonts and wires the clicks.
 * The start text ends the tutorial by finishing the host activity, and the two step buttons ask
 * the host to jump to page 0 or 1. onViewCreated relies on the fields that onCreateView sets, so
 * that order must hold.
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

public class TutorialThirdFragment extends Fragment {

    private TutorialActivity mTutorialActivity;
    private TextView txtTutorial3Start, txtTutorial3Step3, txtTutorial3Text01;
    private Button btTutorial3FirstStep, btTutorial3SecondStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates without attaching to the container (false), because the fragment framework adds
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tutorial_third, container, false);
        // The cast throws ClassCastException if this fragment is placed in any activity other than
        // TutorialActivity.
        mTutorialActivity = (TutorialActivity) getActivity();

        txtTutorial3Start = (TextView) view.findViewById(R.id.txtTutorial3Start);
        txtTutorial3Step3 = (TextView) view.findViewById(R.id.txtTutorial3Step3);
        txtTutorial3Text01 = (TextView) view.findViewById(R.id.txtTutorial3Text01);
        btTutorial3FirstStep = (Button) view.findViewById(R.id.btTutorial3FirstStep);
        btTutorial3SecondStep = (Button) view.findViewById(R.id.btTutorial3SecondStep);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each call builds a new Typeface from the assets: Chewy for four of the views, and
        // Dosis-Bold only for txtTutorial3Text01.
        txtTutorial3Start.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorial3Step3.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorial3Text01.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        btTutorial3FirstStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        btTutorial3SecondStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));

        txtTutorial3Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity ends the whole tutorial, not just this page.
                mTutorialActivity.finish();
            }
        });

        btTutorial3FirstStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation goes to the host through goToPage; this fragment keeps no page state
                // of its own.
                mTutorialActivity.goToPage(0);
            }
        });

        btTutorial3SecondStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTutorialActivity.goToPage(1);
            }
        });
    }
}
