package com.vk.attachpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height follows its width at a set aspect ratio (width / height), with the width
 * capped at a maximum. With the available-ratio check on, a parent too low for that height makes
 * the view narrower instead.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private float aspectRatio;
    private int maxWidth = Integer.MAX_VALUE;
    private boolean checkAvailableAspectRatio = true;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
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
        if (aspectRatio <= 0f || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
        int height = Math.round(width / aspectRatio);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (checkAvailableAspectRatio && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                && height > availableHeight) {
            height = availableHeight;
            width = Math.round(height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
