/*
 * Lays out the full player screen: artwork, title, main controls, secondary controls and a side
 * title. They stack in a column in portrait, and in landscape the artwork moves to the left.
 * onFinishInflate finds the children by id, onMeasure gives the artwork whatever space the text
 * and controls leave, and onLayout parks the artwork off-screen when it measured under 96dp. A
 * shadow drawable is placed around the artwork during layout and drawn under the children. An
 * enclosing AudioPlayerActivity, if there is one, gets the artwork's position after every layout.
 */
package com.vk.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.util.ContextExtensionsKt;
import com.vk.music.AudioPlayerActivity;

import com.vk.core.util.Screen;

public class PlayerContainer extends ViewGroup {
	/**
	 * Stays null when the host activity is not an AudioPlayerActivity, and then layout reports are
	 * skipped.
	 */
	AudioPlayerActivity playerActivity = null;

	View artworkView;
	View titleView;
	View controlsView;
	View secondaryView;
	View sideView;

	int artworkMinHeight;
	Drawable shadowDrawable;

	public PlayerContainer(Context context) {
		this(context, null);
	}

	public PlayerContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Context activity = ContextExtensionsKt.toActivity(context);
		if (activity instanceof AudioPlayerActivity) {
			playerActivity = (AudioPlayerActivity) activity;
		}
	}

	/**
	 * Centers the view horizontally between start and width, places it at top, and returns its
	 * bottom. Example: width 400, start 100 and a 100-wide view give left 100 + (300 − 100) / 2 =
	 * 200 and right 300.
	 */
	static int layoutCenteredAt(View view, int width, int start, int top) {
		view.layout(
				start + (width - start - view.getMeasuredWidth()) / 2,
				top,
				start + (width - start - view.getMeasuredWidth()) / 2 + view.getMeasuredWidth(),
				top + view.getMeasuredHeight()
		);
		return top + view.getMeasuredHeight();
	}

	static int totalHeight(View... views) {
		int height = 0;
		for (View view : views) {
			height += view.getMeasuredHeight();
		}
		return height;
	}

	/**
	 * Same horizontal centering as layoutCenteredAt, but takes explicit top and bottom edges
	 * instead of the measured height.
	 */
	void layoutCenteredBox(View view, int width, int start, int top, int bottom) {
		view.layout(start + (width - start - view.getMeasuredWidth()) / 2, top, start + (width - start - view.getMeasuredWidth()) / 2 + view.getMeasuredWidth(), bottom);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Artwork parked at negative coordinates has right and bottom at or below 0, so its shadow
		// is skipped. The shadow is drawn before the children so that it sits underneath the
		// artwork.
		if (this.artworkView.getRight() > 0 && this.artworkView.getBottom() > 0) {
			this.shadowDrawable.draw(canvas);
		}

		super.dispatchDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Measure, layout and draw all dereference these fields, so the inflated layout must
		// contain every one of these ids.
		artworkView = findViewById(R.id.artwork_view);
		titleView = findViewById(R.id.title_view);
		controlsView = findViewById(R.id.controls_view);
		secondaryView = findViewById(R.id.secondary_controls_view);
		sideView = findViewById(R.id.side_title_view);
		artworkMinHeight = Screen.dp(96.0F);
		shadowDrawable = getContext().getDrawable(R.drawable.player_artwork_shadow);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The bottom padding is excluded from the usable height, and orientation is chosen by
		// comparing that height with the width.
		int height = bottom - top - getPaddingBottom();
		int width = right - left;
		boolean showArtwork = artworkView.getMeasuredHeight() >= artworkMinHeight;

		if (height > width) {
			// Portrait
			int totalHeight = showArtwork
					? totalHeight(artworkView, titleView, controlsView, secondaryView)
					: totalHeight(titleView, controlsView, secondaryView);

			int artTop = 0;
			if (showArtwork) {
				artTop = layoutCenteredAt(artworkView, width, 0, 0);
			} else {
				final int oldWidth = artworkView.getMeasuredWidth();
				final int oldHeight = artworkView.getMeasuredHeight();
				// Hidden artwork keeps its size but moves to end at (0, 0), which also disables
				// the shadow check below.
				artworkView.layout(-oldWidth, -oldHeight, 0, 0);
			}

			int titleTop = layoutCenteredAt(titleView, width, 0, artTop);
			layoutCenteredBox(sideView, width, 0,
					artworkView.getHeight() / 4,
					titleTop / 2 + artworkView.getHeight() / 2 - Screen.dp(5));
			// Splits the leftover height into thirds and uses two of them: one below the title and
			// one below the controls. Example: height 1000 and content 700 give 100px gaps, and
			// the last 100px stays at the bottom.
			int padding = (height - totalHeight) / 3;
			int controlsTop = layoutCenteredAt(controlsView, width, 0, titleTop + padding);
			layoutCenteredAt(secondaryView, width, 0, controlsTop + padding);
		} else {
			// Landscape
			int smallPadding = Screen.dp(16);

			if (showArtwork) {
				int artTop = (height - artworkView.getMeasuredHeight()) / 2;
				artworkView.layout(smallPadding, artTop, smallPadding + artworkView.getMeasuredWidth(), artTop + artworkView.getMeasuredHeight());
			} else {
				final int oldWidth = artworkView.getMeasuredWidth();
				final int oldHeight = artworkView.getMeasuredHeight();
				artworkView.layout(-oldWidth, -oldHeight, 0, 0);
			}

			// Width reserved for the artwork column (artwork plus 16dp on each side); the text and
			// controls are centered in the space to its right.
			int walkway = 0;
			if (showArtwork) {
				walkway += artworkView.getMeasuredWidth() + smallPadding * 2; // 16dp on each side
			}

			int totalHeight = totalHeight(titleView, controlsView, secondaryView);
			int controlsTop = layoutCenteredAt(controlsView, width, walkway, 0);
			// Stacks controls, then secondary controls, then title, with each gap equal to half
			// the leftover height. Example: height 600 and content 400 give 100px gaps.
			int secondaryTop = layoutCenteredAt(secondaryView, width, walkway, controlsTop + (height - totalHeight) / 2);
			layoutCenteredAt(titleView, width, walkway, secondaryTop + (height - totalHeight) / 2);
			layoutCenteredBox(sideView, width, walkway,
					0,
					secondaryTop + (height - totalHeight) / 2 + titleView.getMeasuredHeight() / 2 - Screen.dp(5));
		}

		if (artworkView.getRight() > 0 && artworkView.getBottom() > 0) {
			int padding = Screen.dp(23);
			shadowDrawable.setBounds(artworkView.getLeft() - padding, artworkView.getTop() - padding, artworkView.getRight() + padding, artworkView.getBottom() + padding);
		}

		if (playerActivity != null) {
			playerActivity.onLayout(artworkView);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// resolveSize with 0 gives the spec's size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
		int maxHeight = resolveSize(0, heightSpec) - getPaddingBottom();
		int width = resolveSize(0, widthSpec);

		if (maxHeight > width) {
			// Portrait
			int unspecifiedHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED);
			int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

			titleView.measure(exactWidth, unspecifiedHeight);
			controlsView.measure(exactWidth, unspecifiedHeight);
			secondaryView.measure(exactWidth, unspecifiedHeight);
			sideView.measure(exactWidth, unspecifiedHeight);
			int remaining = maxHeight - totalHeight(titleView, controlsView, secondaryView);
			// The square artwork is capped by the width minus 64dp and by the height left after
			// the three rows. Example at 1px per dp: width 400 and 500px remaining give 336.
			int mostWidth = Math.min(width - Screen.dp(64), remaining);
			int artSpec = MeasureSpec.makeMeasureSpec(mostWidth, MeasureSpec.AT_MOST);
			artworkView.measure(artSpec, artSpec);
		} else {
			// Landscape
			int remainingWidth = Math.max(0, width - Screen.dp(320) - Screen.dp(32));
			int artDimen = Math.min(remainingWidth, maxHeight);
			int artSpec = MeasureSpec.makeMeasureSpec(artDimen, MeasureSpec.AT_MOST);
			artworkView.measure(artSpec, artSpec);
			int widthPadding = 0;
			// Mirrors the 96dp visibility test in onLayout, so the text column is narrowed only
			// when the artwork will actually show.
			if (artDimen >= artworkMinHeight) { // Artwork will be shown
				widthPadding += artDimen + Screen.dp(32);
			}
			int rightSpec = MeasureSpec.makeMeasureSpec(width - widthPadding, MeasureSpec.EXACTLY);
			int bottomSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED);
			titleView.measure(rightSpec, bottomSpec);
			controlsView.measure(rightSpec, bottomSpec);
			secondaryView.measure(rightSpec, bottomSpec);
			sideView.measure(rightSpec, bottomSpec);
		}

		// Adds the bottom padding back, because it was subtracted before sizing the children.
		setMeasuredDimension(width, maxHeight + getPaddingBottom());
	}
}
