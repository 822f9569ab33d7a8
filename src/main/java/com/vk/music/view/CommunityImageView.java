/*
 * Image view that draws a verification badge over the bottom-right corner of the image for a
 * verified group. setGroup picks the badge from the group's verify info and sizes it to the
 * current measured size. onSizeChanged moves it when the view is resized. onDraw paints it after
 * the image so it sits on top.
 */
package com.vk.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.vk.core.utils.VerifyInfoHelper;
import com.vk.dto.group.Group;
import com.vk.imageloader.view.VKImageView;

/**
 * @see VerifyInfoHelper
 */
public final class CommunityImageView extends VKImageView {
    private Drawable verifiedDrawable;

    public CommunityImageView(Context context) {
        super(context);
    }

    public CommunityImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (verifiedDrawable != null) {
            verifiedDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (verifiedDrawable != null) {
            // For a 100x100 view and a 24x24 badge the bounds are 76,76 to 100,100, pinning the
            // badge to the corner at its natural size.
            verifiedDrawable.setBounds(
                w - verifiedDrawable.getIntrinsicWidth(),
                h - verifiedDrawable.getIntrinsicHeight(),
                w, h);
        }
    }

    public void setGroup(@NonNull Group group) {
        if (group.verifyInfo.isVerified()) {
            verifiedDrawable = VerifyInfoHelper.INSTANCE.getVerifiedDrawable(group.verifyInfo, getContext());
            // Before the first measure these are 0, giving negative bounds until onSizeChanged
            // sets them again.
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            verifiedDrawable.setBounds(
                width - verifiedDrawable.getIntrinsicWidth(),
                height - verifiedDrawable.getIntrinsicHeight(),
                width, height);
        } else {
            verifiedDrawable = null;
        }
    }
}
