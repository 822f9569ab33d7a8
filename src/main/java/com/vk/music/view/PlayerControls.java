/*
 * Lays out its children as equal square buttons in one row, centering child i in the (2i+1)th of
 * six equal columns.
 */
package com.vk.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PlayerControls extends ViewGroup {

	public PlayerControls(Context context) {
		super(context);
	}

	public PlayerControls(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerControls(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Example: a width of 600 gives 100px columns, so three children are centered at x = 100,
		// 300 and 500.
		int columnWidth = (right - left) / 6;
		int count = this.getChildCount();

		for(int i = 0; i < count; ++i) {
			View child = this.getChildAt(i);
			int childLeft = columnWidth + i * (2 * columnWidth) - child.getMeasuredWidth() / 2;
			int childTop = (bottom - top - child.getMeasuredHeight()) / 2;
			this.getChildAt(i).layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(0, heightMeasureSpec);
		int width = resolveSize(0, widthMeasureSpec);
		int childCount = this.getChildCount();
		// Each child is a square whose side is the smaller of the height and the width divided by
		// the child count.
		int childDimen = View.MeasureSpec.makeMeasureSpec((int)Math.min(height, (float)width / (float)childCount), View.MeasureSpec.EXACTLY);

		for(int i = 0; i < childCount; ++i) {
			this.getChildAt(i).measure(childDimen, childDimen);
		}

		this.setMeasuredDimension(width, height);
	}
}
