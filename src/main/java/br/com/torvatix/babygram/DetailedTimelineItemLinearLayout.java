package br.com.torvatix.babygram;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

/**
 * Root of a detailed timeline page, which the pager shrinks and grows as the pages slide.
 */
public class DetailedTimelineItemLinearLayout extends LinearLayout {

    public DetailedTimelineItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the page by the same factor in both directions, around its center.
     */
    public void setScaleBoth(float scale) {
        ViewHelper.setScaleX(this, scale);
        ViewHelper.setScaleY(this, scale);
    }
}
