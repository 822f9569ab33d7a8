/*
 * The LinearLayout twin of AspectRatioFrameLayout, with the same fields and setters. onMeasure
 * takes its specs from AspectRatioFrameLayout.aspectSpecs before LinearLayout measures the
 * children, so a change to the sizing rule there changes both views.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height follows its width at a set aspect ratio (width / height), with the width
 * capped at a maximum. With the available-ratio check on, a parent too low for that height makes
 * the view narrower instead.
 */
public class AspectRatioLinearLayout extends LinearLayout {

    /**
     * 0 leaves measuring to LinearLayout alone.
     */
    private float aspectRatio;
    private int maxWidth = Integer.MAX_VALUE;
    /**
     * On by default: the height is cut to the parent's bounded height, and the width shrinks to
     * keep the ratio.
     */
    private boolean checkAvailableAspectRatio = true;

    public AspectRatioLinearLayout(Context context) {
        super(context);
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setCheckAvailableAspectRatio(boolean check) {
        this.checkAvailableAspectRatio = check;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = AspectRatioFrameLayout.aspectSpecs(aspectRatio, maxWidth, checkAvailableAspectRatio, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
