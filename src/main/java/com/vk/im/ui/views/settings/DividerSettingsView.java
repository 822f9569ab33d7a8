/*
 * Draws a solid divider that fills the view's padded content area with one paint. Width follows
 * the parent's measure spec, while height is always the vertical padding plus the line size.
 * Thickness and color are read from styled attributes at construction and can be changed later
 * through the setters. A theme change replaces the color with the theme's separator color.
 */
package com.vk.im.ui.views.settings;


import com.vk.im.ui.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.ui.themes.Themable;
import com.vk.core.ui.themes.VKThemeHelper;

public final class DividerSettingsView extends View implements Themable {
    /**
     * The paint is the only store of the line color, so getLineColor reads it back from here.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineSize = 1;

    public DividerSettingsView(Context context) {
        super(context);
        applyAttributes(context, null, 0, 0);
    }

    public DividerSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    public DividerSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public DividerSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // attrs is null from the one-argument constructor, so the defaults of 1 pixel and black
        // apply there.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerSettingsView, defStyleAttr, defStyleRes);

        setLineSize(a.getDimensionPixelSize(R.styleable.DividerSettingsView_vkim_lineSize, 1));
        setLineColor(a.getColor(R.styleable.DividerSettingsView_vkim_lineColor, Color.BLACK));

        a.recycle();
    }

    public int getLineColor() {
        return paint.getColor();
    }

    public int getLineSize() {
        return lineSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a width of 100 and left and right padding of 16, the rectangle spans x from 16 to
        // 84.
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores heightMeasureSpec: top padding 4, bottom padding 4 and lineSize 2 give 10
        // pixels.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getPaddingTop() + getPaddingBottom() + lineSize);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        // A new size changes the measured height, so a layout pass is needed and not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void applyTheme() {
        onThemeChanged();
    }

    public void onThemeChanged() {
        // This overwrites any color that came from attributes or from setLineColor.
        paint.setColor(VKThemeHelper.resolveColor(R.attr.separator_alpha));
        invalidate();
    }

}
