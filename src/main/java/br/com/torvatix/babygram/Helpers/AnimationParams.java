package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.R;

/**
 * The four animations of a fragment transaction (enter, exit, pop enter, pop exit) for a
 * direction. RightToLeft brings the new screen in from the right, DownToUp from the bottom; Back
 * plays the reverse.
 */
public class AnimationParams {

    private int animEnter;
    private int animExit;
    private int animPopEnter;
    private int animPopExit;

    public AnimationParams(TransitionAnimationEnum transitionAnimation) {
        switch (transitionAnimation) {
            case RightToLeft:
                setAnims(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case LeftToRight:
                setAnims(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case DownToUp:
                setAnims(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case UpToDown:
                setAnims(R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_in_up, R.anim.slide_out_up);
                break;
        }
    }

    private void setAnims(int enter, int exit, int popEnter, int popExit) {
        animEnter = enter;
        animExit = exit;
        animPopEnter = popEnter;
        animPopExit = popExit;
    }

    public int getAnimEnter() {
        return animEnter;
    }

    public int getAnimExit() {
        return animExit;
    }

    public int getAnimPopEnter() {
        return animPopEnter;
    }

    public int getAnimPopExit() {
        return animPopExit;
    }
}
