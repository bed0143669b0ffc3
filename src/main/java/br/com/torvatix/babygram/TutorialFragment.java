/*
 * Shows a four-step tutorial on one scrolling page, where each step works like an accordion: the
 * open step's button is hidden and its content expanded, while the other three steps show their
 * buttons and have their content gone. onCreateView finds the views, and onViewCreated, which
 * depends on those fields, applies fonts and wires the clicks. mCurrentStep records the open step,
 * so Next advances 1→2→3→4 and then finishes the activity. expand measures a step's content and
 * grows its height from 0 through slideAnimator. When the fourth step finishes growing, the scroll
 * view is scrolled to the bottom.
 */
package br.com.torvatix.babygram;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class TutorialFragment extends Fragment {

    private TutorialActivity mTutorialActivity;

    private ScrollView scrollView;
    private View layoutMainContent;
    private TextView txtTutorialJump;
    private TextView txtTutorialNext;
    private TextView txtTutorialHeader;
    private TextView txtTutorialStep1Title;
    private TextView txtTutorialStep1Text;
    private TextView txtTutorialStep2Title;
    private TextView txtTutorialStep2Text;
    private TextView txtTutorialStep3Title;
    private TextView txtTutorialStep3Text;
    private TextView txtTutorialStep4Title;
    private TextView txtTutorialStep4Question1;
    private TextView txtTutorialStep4Answer1;
    private TextView txtTutorialStep4Question2;
    private TextView txtTutorialStep4Answer2;
    private TextView txtTutorialStep4Question3;
    private TextView txtTutorialStep4Answer3;
    private TextView txtTutorialStep4Question4;
    private TextView txtTutorialStep4Answer4;
    private View viewFirstStepContent;
    private View viewSecondStepContent;
    private View viewThirdStepContent;
    private View viewFourthStepContent;
    private Button btTutorialFirstStep;
    private Button btTutorialSecondStep;
    private Button btTutorialThirdStep;
    private Button btTutorialFourthStep;

    /**
     * Holds the open step, from 1 to 4, and Next reads it to choose the following step. It starts
     * at 1 without showFirstStep ever running, so the initial visibility is whatever the inflated
     * layout sets.
     */
    private int mCurrentStep = 1;

    ValueAnimator mFirstStepAnimator;
    ValueAnimator mSecondStepAnimator;
    ValueAnimator mThirdStepAnimator;
    ValueAnimator mFourthStepAnimator;

    /**
     * Posted rather than run directly, so fullScroll executes later from the view's message queue
     * instead of inside the animation callback.
     */
    private Runnable scrollDown = new Runnable() {
        @Override
        public void run() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // The cast throws ClassCastException unless the host is a TutorialActivity, and both Jump
        // and the last Next use it to finish.
        mTutorialActivity = (TutorialActivity) getActivity();

        // Every id looked up here must exist in fragment_tutorial, because onViewCreated
        // dereferences each field without a null check.
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        layoutMainContent = v.findViewById(R.id.layoutMainContent);
        txtTutorialJump = (TextView) v.findViewById(R.id.txtTutorialJump);
        txtTutorialNext = (TextView) v.findViewById(R.id.txtTutorialNext);
        txtTutorialHeader = (TextView) v.findViewById(R.id.txtTutorialHeader);
        txtTutorialStep1Title = (TextView) v.findViewById(R.id.txtTutorialStep1Title);
        txtTutorialStep1Text = (TextView) v.findViewById(R.id.txtTutorialStep1Text);
        txtTutorialStep2Title = (TextView) v.findViewById(R.id.txtTutorialStep2Title);
        txtTutorialStep2Text = (TextView) v.findViewById(R.id.txtTutorialStep2Text);
        txtTutorialStep3Title = (TextView) v.findViewById(R.id.txtTutorialStep3Title);
        txtTutorialStep3Text = (TextView) v.findViewById(R.id.txtTutorialStep3Text);
        txtTutorialStep4Title = (TextView) v.findViewById(R.id.txtTutorialStep4Title);
        txtTutorialStep4Question1 = (TextView) v.findViewById(R.id.txtTutorialStep4Question1);
        txtTutorialStep4Answer1 = (TextView) v.findViewById(R.id.txtTutorialStep4Answer1);
        txtTutorialStep4Question2 = (TextView) v.findViewById(R.id.txtTutorialStep4Question2);
        txtTutorialStep4Answer2 = (TextView) v.findViewById(R.id.txtTutorialStep4Answer2);
        txtTutorialStep4Question3 = (TextView) v.findViewById(R.id.txtTutorialStep4Question3);
        txtTutorialStep4Answer3 = (TextView) v.findViewById(R.id.txtTutorialStep4Answer3);
        txtTutorialStep4Question4 = (TextView) v.findViewById(R.id.txtTutorialStep4Question4);
        txtTutorialStep4Answer4 = (TextView) v.findViewById(R.id.txtTutorialStep4Answer4);
        viewFirstStepContent = v.findViewById(R.id.viewFirstStepContent);
        viewSecondStepContent = v.findViewById(R.id.viewSecondStepContent);
        viewThirdStepContent = v.findViewById(R.id.viewThirdStepContent);
        viewFourthStepContent = v.findViewById(R.id.viewFourthStepContent);
        btTutorialFirstStep = (Button) v.findViewById(R.id.btTutorialFirstStep);
        btTutorialSecondStep = (Button) v.findViewById(R.id.btTutorialSecondStep);
        btTutorialThirdStep = (Button) v.findViewById(R.id.btTutorialThirdStep);
        btTutorialFourthStep = (Button) v.findViewById(R.id.btTutorialFourthStep);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each line reads its font file from assets again. Chewy is used for titles and buttons,
        // Dosis-Bold for step text and questions, and Dosis-Regular for answers.
        txtTutorialJump.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorialNext.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorialHeader.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorialStep1Title.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorialStep1Text.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtTutorialStep2Title.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorialStep2Text.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtTutorialStep3Title.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorialStep3Text.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtTutorialStep4Title.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        txtTutorialStep4Question1.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtTutorialStep4Answer1.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtTutorialStep4Question2.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtTutorialStep4Answer2.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtTutorialStep4Question3.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtTutorialStep4Answer3.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtTutorialStep4Question4.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtTutorialStep4Answer4.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        btTutorialFirstStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        btTutorialSecondStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        btTutorialThirdStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));
        btTutorialFourthStep.setTypeface(Typeface.createFromAsset(mTutorialActivity.getAssets(), "fonts/Chewy.ttf"));

        // Closes the whole activity, skipping whatever steps remain.
        txtTutorialJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialActivity.finish();
            }
        });

        txtTutorialNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next step follows from mCurrentStep: 1 opens step 2, 2 opens step 3, and 3
                // opens step 4. Step 4, or any unexpected value, finishes the activity, so a bad
                // value ends the tutorial rather than looping.
                switch (mCurrentStep) {
                    case 1:
                        showSecondStep();
                        break;
                    case 2:
                        showThirdStep();
                        break;
                    case 3:
                        showFourthStep();
                        break;
                    case 4:
                    default:
                        mTutorialActivity.finish();
                        break;
                }
            }
        });

        // Each step button opens its own step directly, whatever the current step is, and the show
        // method then resets mCurrentStep so Next continues from there.
        btTutorialFirstStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFirstStep();
            }
        });

        btTutorialSecondStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondStep();
            }
        });

        btTutorialThirdStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirdStep();
            }
        });

        btTutorialFourthStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFourthStep();
            }
        });
    }

    /**
     * Each show method keeps the same rule: set mCurrentStep, hide only the chosen step's button
     * and expand its content, then make the other three buttons visible and their content GONE at
     * once, without animation.
     */
    private void showFirstStep() {
        mCurrentStep = 1;
        btTutorialFirstStep.setVisibility(View.GONE);
        expand(viewFirstStepContent, mFirstStepAnimator);
        btTutorialSecondStep.setVisibility(View.VISIBLE);
        viewSecondStepContent.setVisibility(View.GONE);
        btTutorialThirdStep.setVisibility(View.VISIBLE);
        viewThirdStepContent.setVisibility(View.GONE);
        btTutorialFourthStep.setVisibility(View.VISIBLE);
        viewFourthStepContent.setVisibility(View.GONE);

        // Puts back the next label, since step four replaces it with the start text.
        txtTutorialNext.setText(getString(R.string.tutorial_button_next));
    }

    private void showSecondStep() {
        mCurrentStep = 2;
        btTutorialFirstStep.setVisibility(View.VISIBLE);
        viewFirstStepContent.setVisibility(View.GONE);
        btTutorialSecondStep.setVisibility(View.GONE);
        expand(viewSecondStepContent, mSecondStepAnimator);
        btTutorialThirdStep.setVisibility(View.VISIBLE);
        viewThirdStepContent.setVisibility(View.GONE);
        btTutorialFourthStep.setVisibility(View.VISIBLE);
        viewFourthStepContent.setVisibility(View.GONE);

        // Restores the next label in case the user came here from step four.
        txtTutorialNext.setText(getString(R.string.tutorial_button_next));
    }

    private void showThirdStep() {
        mCurrentStep = 3;
        btTutorialFirstStep.setVisibility(View.VISIBLE);
        viewFirstStepContent.setVisibility(View.GONE);
        btTutorialSecondStep.setVisibility(View.VISIBLE);
        viewSecondStepContent.setVisibility(View.GONE);
        btTutorialThirdStep.setVisibility(View.GONE);
        expand(viewThirdStepContent, mThirdStepAnimator);
        btTutorialFourthStep.setVisibility(View.VISIBLE);
        viewFourthStepContent.setVisibility(View.GONE);

        // Restores the next label in case the user came here from step four.
        txtTutorialNext.setText(getString(R.string.tutorial_button_next));
    }

    private void showFourthStep() {
        mCurrentStep = 4;
        btTutorialFirstStep.setVisibility(View.VISIBLE);
        viewFirstStepContent.setVisibility(View.GONE);
        btTutorialSecondStep.setVisibility(View.VISIBLE);
        viewSecondStepContent.setVisibility(View.GONE);
        btTutorialThirdStep.setVisibility(View.VISIBLE);
        viewThirdStepContent.setVisibility(View.GONE);
        btTutorialFourthStep.setVisibility(View.GONE);
        expand(viewFourthStepContent, mFourthStepAnimator);

        // On the last step Next finishes the activity, so its label switches to the start string.
        txtTutorialNext.setText(getString(R.string.tutorial_button_start));
    }

    /**
     * Grows layout from height 0 to its natural height. When no animator is passed, it measures
     * the view and builds one through slideAnimator; the animator is then started with a listener
     * that scrolls to the bottom after the fourth step.
     */
    private void expand(final View layout, Animator mAnimator) {
        if (mAnimator == null) {
            // The width limit is the screen width minus layoutMainContent's horizontal padding,
            // with AT_MOST, and the height is UNSPECIFIED so wrapped text reports its full height.
            // For example, a 1080 px screen with 32 px padding on each side measures at most 1016
            // px wide.
            int matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec((getResources().getDisplayMetrics().widthPixels - layoutMainContent.getPaddingLeft() - layoutMainContent.getPaddingRight()), View.MeasureSpec.AT_MOST);
            int wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            layout.measure(matchParentMeasureSpec, wrapContentMeasureSpec);

            // The measured height becomes the target, so the animation runs from 0 up to what the
            // content needs at that width.
            ValueAnimator valueAnimator = slideAnimator(layout, 0, layout.getMeasuredHeight());
            mAnimator = valueAnimator;
        }

        // The view must be VISIBLE before starting, because height changes on a GONE view are
        // never drawn.
        layout.setVisibility(View.VISIBLE);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the fourth step's content has a matching id, so only it triggers the scroll
                // once its height reaches full size and the newly shown content may sit below the
                // fold.
                if (layout.getId() == viewFourthStepContent.getId()) {
                    scrollView.post(scrollDown);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        mAnimator.start();
    }

    /**
     * Shrinks layout from its current laid-out height to 0 and sets it GONE when the animation
     * ends. getHeight returns 0 for a view that has not been laid out, in which case the animation
     * runs from 0 to 0.
     */
    private void collapse(final View layout) {
        int finalHeight = layout.getHeight();

        ValueAnimator mAnimator = slideAnimator(layout, finalHeight, 0);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Builds an int animator without starting it, so the caller must call start. Each frame writes
     * the animated value into the view's LayoutParams height and reapplies the params, which
     * requests a new layout. For example, going from 0 to 400 px over 650 ms raises the height a
     * little on every frame.
     */
    private ValueAnimator slideAnimator(final View layout, int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.setDuration(650);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                // getLayoutParams is non-null only once the view has a parent; inflating with a
                // container gives every view here its params.
                layoutParams.height = value;
                layout.setLayoutParams(layoutParams);
            }
        });

        return animator;
    }

}
