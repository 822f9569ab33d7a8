/*
 * onMeasure replaces the incoming measure specs with exact ones computed by the static
 * aspectSpecs, then lets FrameLayout measure its children with them. Each setter stores its value
 * and requests a layout, so the next measure pass uses it. aspectSpecs is shared with
 * AspectRatioLinearLayout.
 */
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

    /**
     * 0 by default, which leaves measuring to FrameLayout alone.
     */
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
        int[] specs = aspectSpecs(aspectRatio, maxWidth, checkAvailableAspectRatio, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }

    /**
     * The width and height specs of a view of the aspect ratio (exact ones), or the given ones where
     * no ratio is set or the width is not bounded.
     */
    static int[] aspectSpecs(float aspectRatio, int maxWidth, boolean checkAvailableAspectRatio, int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero or below, or an unbounded width, passes both specs through untouched.
        if (aspectRatio <= 0f || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        // The width is the offered size capped by maxWidth, whether the spec was AT_MOST or
        // EXACTLY.
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
        int height = Math.round(width / aspectRatio);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: ratio 2 and width 1000 give height 500. With only 400 available, the height
        // becomes 400 and the width becomes 800.
        if (checkAvailableAspectRatio && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                && height > availableHeight) {
            height = availableHeight;
            width = Math.round(height * aspectRatio);
        }
        // Both results are EXACTLY, so the view takes these sizes whatever its children want.
        return new int[]{MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)};
    }
}
