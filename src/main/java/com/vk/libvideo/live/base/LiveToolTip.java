/*
 * Floating tooltip inflated from a layout and added to a caller-supplied parent view, with a
 * triangle at a target point and a rounded content holder beside it. Callers chain setters for
 * content, parent, target or raw screen location, direction, color and margins, then call show.
 * show adds the root view and plays any queued show animators. On its first layout pass the root
 * view runs updatePosition, which turns screen coordinates into parent coordinates and keeps the
 * content inside the holder's margins. dismiss, or a touch on the outside background, runs hide,
 * which plays queued hide animators before removing the view.
 */
package com.vk.libvideo.live.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vk.libvideo.R;

import java.util.ArrayList;
import java.util.List;

public class LiveToolTip {
    /**
     * Animators queued by the add methods wait in these lists until show or hide plays each list
     * together through its set.
     */
    private final AnimatorSet showAnimatorSet = new AnimatorSet();
    private final AnimatorSet hideAnimatorSet = new AnimatorSet();
    private final List<Animator> showAnimators = new ArrayList<>();
    private final List<Animator> hideAnimators = new ArrayList<>();
    private View rootView;
    private Context context;
    private ViewGroup parentView;
    private ImageView triangleView;
    private RelativeLayout outsideBackground;
    private LinearLayout contentHolder;
    private RelativeLayout animateParent;
    /**
     * One of the ToolTipDirection values; setDirection turns anything else into TOP.
     */
    private int direction;
    /**
     * Screen coordinates {x, y} of the point the triangle marks, read by updatePosition.
     */
    private int[] targetLocation;
    /**
     * Set by hide and never cleared, so only the first hide takes effect.
     */
    private boolean dismissing = false;
    private View contentView;
    private View target = null;
    private boolean cancelOnTouchOutside;
    private int color;
    private boolean consumeTouch;
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A tap on the outside background hides the tooltip only while cancelling on outside
            // touch is enabled.
            if (LiveToolTip.this.cancelOnTouchOutside) {
                LiveToolTip.this.hide();
            }
            // This return value decides whether the outside touch counts as consumed.
            return LiveToolTip.this.consumeTouch;
        }
    };

    public LiveToolTip(Context _context) {
        context = _context;
        // The context must be an Activity, or this cast throws.
        rootView = ((Activity) context).getLayoutInflater().inflate(R.layout.live_tooltip_layout, null);
        // Positioning needs measured sizes, which exist only after layout, so this listener
        // removes itself on the first pass and places the tooltip at the latest targetLocation.
        // Later moves need refresh.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updatePosition(targetLocation);
            }
        });
        outsideBackground = (RelativeLayout) rootView.findViewById(R.id.liveTooltipOutsideBackground);
        setCancelOnTouchOutside(true);
        triangleView = (ImageView) rootView.findViewById(R.id.liveTooltipTriangle);

        contentHolder = (LinearLayout) rootView.findViewById(R.id.liveTooltipContentHolder);
        animateParent = (RelativeLayout) rootView.findViewById(R.id.liveTooltipParentForAnimate);

        // These defaults run after the findViewById calls because setDirection, setColor and the
        // size setters use triangleView and contentHolder.
        setTargetLocation(new int[]{0, 0});
        setDirection(ToolTipDirection.TOP);
        setCancelOnTouchOutside(true);
        setOutsideBackgroundColor(Color.TRANSPARENT);
        setColor(Color.BLUE);
        setContentHeightMatchParent(true);
        setContentWidthMatchParent(true);
    }

    // axis 0 animates along X, 1 along Y; any other value falls back to X
    private LiveToolTip addTranslationAnimator(boolean show, int axis, int duration, float... translations) {
        int validAxis = axis;
        if (axis != 0 && axis != 1) {
            validAxis = 0;
        }
        String propertyName = "";
        switch (validAxis) {
            case 1: {
                propertyName = "translationY";
                break;
            }

            case 0: {
                propertyName = "translationX";
                break;
            }
        }
        // propertyName is always set here because validAxis is 0 or 1. The values are keyframes in
        // pixels and the duration is in milliseconds; for example 300f, 0f slides the content from
        // 300 px back to its place.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(animateParent, propertyName, translations).setDuration(duration);

        // The show flag picks the list; nothing plays until show or hide starts the matching set.
        if (show) {
            showAnimators.add(translationAnimator);
        } else {
            hideAnimators.add(translationAnimator);
        }
        return this;
    }

    private LiveToolTip addAlphaAnimator(boolean show, int duration, float... alphas) {
        // The values are alpha keyframes; for example 0f, 1f fades in.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(animateParent, "alpha", alphas).setDuration(duration);

        if (show) {
            showAnimators.add(translationAnimator);
        } else {
            hideAnimators.add(translationAnimator);
        }
        return this;
    }

    /**
     * Needs parentView to be set and laid out. The triangle is centred on the target point in
     * parent coordinates, and the content goes on the side given by direction.
     */
    private void updatePosition(int[] targetPosition) {
        int[] parentViewAbsolutePos = new int[2];
        parentView.getLocationOnScreen(parentViewAbsolutePos);

        // In fullscreen mode the parent's screen Y is not subtracted. Otherwise, with the parent
        // at y 80, a target at y 500 and a triangle 20 px high, the triangle's top is 410 and its
        // centre 420.
        float heightOffset = isFullscreen() ? 0 : parentViewAbsolutePos[1];
        float widthOffset = parentViewAbsolutePos[0];

        // commit position
        triangleView.setX(targetPosition[0] - widthOffset - triangleView.getWidth() / 2);
        triangleView.setY(targetPosition[1] - triangleView.getHeight() / 2 - heightOffset);

        // Main-axis placement: LEFT puts the content right of the triangle, RIGHT to its left, TOP
        // below it and BOTTOM above it.
        switch (direction) {

            case ToolTipDirection.LEFT: {
                contentHolder.setX(targetPosition[0] - widthOffset + triangleView.getWidth() / 2);
                break;
            }
            case ToolTipDirection.RIGHT: {
                contentHolder.setX(targetPosition[0] - contentHolder.getWidth() - widthOffset - triangleView.getWidth() / 2);
                break;
            }
            case ToolTipDirection.TOP: {
                contentHolder.setY(targetPosition[1] - triangleView.getHeight() / 2 - heightOffset + triangleView.getHeight());
                break;
            }
            case ToolTipDirection.BOTTOM: {
                contentHolder.setY(targetPosition[1] - contentHolder.getHeight() - heightOffset - triangleView.getHeight() / 2);
                break;
            }
        }

        // The cast assumes contentHolder lives in a RelativeLayout. Its margins are the bounds the
        // cross-axis placement keeps to.
        ViewGroup.MarginLayoutParams tooltipParams = (RelativeLayout.LayoutParams) contentHolder.getLayoutParams();

        // Cross-axis placement centres the content on the triangle. If half of it would cross a
        // margin, it is pinned to the margin on the side with less room.
        switch (direction) {
            case ToolTipDirection.RIGHT:
            case ToolTipDirection.LEFT: {
                int anchor = (int) (triangleView.getY() + triangleView.getHeight() / 2);
                int toolTipHeight = contentHolder.getHeight();
                int parentHeight = parentView.getHeight();
                int topDiff = anchor - tooltipParams.topMargin;
                int bottomDiff = parentHeight - anchor - tooltipParams.bottomMargin;
                int toolTipTop = anchor - toolTipHeight / 2;
                // Example: parent height 1000, margins 16, anchor 100 and tooltip height 300 give
                // topDiff 84 and bottomDiff 884. Since 150 > 84, the top is pinned to 16.
                if (toolTipHeight / 2 > topDiff || toolTipHeight / 2 > bottomDiff) {
                    toolTipTop = topDiff <= bottomDiff ? tooltipParams.topMargin : parentView.getHeight() - (toolTipHeight + tooltipParams.bottomMargin);
                }
                contentHolder.setY(toolTipTop);
                break;
            }

            case ToolTipDirection.BOTTOM:
            case ToolTipDirection.TOP: {
                int anchor = (int) (triangleView.getX() + triangleView.getWidth() / 2);
                int toolTipWidth = contentHolder.getWidth();
                int rightSpace = parentView.getWidth() - anchor;
                // Width minus rightSpace equals the anchor, so leftDif is the room left of the
                // anchor inside the left margin.
                int leftDif = (parentView.getWidth() - rightSpace) - tooltipParams.leftMargin;
                int rightDif = rightSpace - tooltipParams.rightMargin;
                int toolTipLeft = anchor - toolTipWidth / 2;
                // Example: parent width 1080, margins 24, anchor 1000 and width 400 give leftDif
                // 976 and rightDif 56. Since 200 > 56, the left edge becomes 1080 - 424 = 656.
                if (toolTipWidth / 2 > leftDif || toolTipWidth / 2 > rightDif) {
                    toolTipLeft = leftDif <= rightDif ? tooltipParams.leftMargin : (parentView.getWidth() - (toolTipWidth + tooltipParams.rightMargin));
                }
                contentHolder.setX(toolTipLeft);
                break;
            }
        }
    }

    /**
     * Plays the hide animations, if any, and removes the tooltip from its parent.
     */
    @SuppressLint("NewApi")
    private void hide() {
        // The flag is raised before anything else, so a second call, even mid-animation, does
        // nothing.
        if (!dismissing) {
            dismissing = true;
            // If the set is already running or no hide animators are queued, the view is removed
            // at once instead.
            if (hideAnimatorSet != null && !hideAnimatorSet.isRunning() && hideAnimators != null && hideAnimators.size() > 0) {
                hideAnimatorSet.playTogether(hideAnimators);
                hideAnimatorSet.start();
                hideAnimatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal is left to the end callback; the cancel callback does nothing.
                        if (context instanceof Activity && parentView != null) {
                            parentView.removeView(rootView);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                if (context instanceof Activity && parentView != null) {
                    parentView.removeView(rootView);
                }
            }
        }
    }

    private void startShowAnimations() {
        // With no show animators queued, the tooltip simply appears.
        if (showAnimatorSet != null && showAnimators != null && showAnimators.size() > 0) {
            showAnimatorSet.playTogether(showAnimators);
            showAnimatorSet.start();
        }
    }

    /**
     * Tints both the triangle and the content background. The triangle background must be a
     * LayerDrawable whose shape_id layer is a RotateDrawable around a GradientDrawable, and the
     * content background a GradientDrawable, or the casts throw.
     */
    public LiveToolTip setColor(int _color) {
        this.color = _color;
        GradientDrawable tooltipTriangle = (GradientDrawable) ((RotateDrawable) ((LayerDrawable) triangleView.getBackground())
                .findDrawableByLayerId(R.id.shape_id)).getDrawable();

        if (tooltipTriangle != null) {
            tooltipTriangle.setColor(_color);
        }

        GradientDrawable bgDrawable = (GradientDrawable) contentHolder.getBackground();
        if (bgDrawable != null) {
            bgDrawable.setColor(_color);
        }
        return this;
    }

    /**
     * These margins also act as the bounds for updatePosition's pinning.
     */
    public LiveToolTip setContentMargins(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        RelativeLayout.LayoutParams toolTipParams = (RelativeLayout.LayoutParams) contentHolder.getLayoutParams();
        toolTipParams.setMargins(insetLeft, insetTop, insetRight, insetBottom);
        contentHolder.setLayoutParams(toolTipParams);
        return this;
    }

    /**
     * Queues a translation on the show list.
     */
    public LiveToolTip addTranslation(int axis, int duration, float... floats) {
        addTranslationAnimator(true, axis, duration, floats);
        return this;
    }

    /**
     * Queues an alpha animator on the hide list; for example 1f, 0f fades the tooltip out before
     * it is removed.
     */
    public LiveToolTip addAlpha(int duration, float... floats) {
        addAlphaAnimator(false, duration, floats);
        return this;
    }

    public LiveToolTip setContentView(View _contentView) {
        // A null content view is ignored and the previous one kept.
        if (_contentView != null) {
            this.contentView = _contentView;
        }
        return this;
    }

    /**
     * Must be set before show and before the first layout, since both use parentView.
     */
    public LiveToolTip setParentView(ViewGroup _parentView) {
        this.parentView = _parentView;
        return this;
    }

    public LiveToolTip setContentHeightMatchParent(boolean matchParent) {
        ViewGroup.LayoutParams params = contentHolder.getLayoutParams();
        params.height = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentHolder.setLayoutParams(params);
        return this;
    }

    /**
     * Not applied immediately; it is used on the next first-layout pass or on refresh.
     */
    public LiveToolTip setTargetLocation(int[] _targetLocation) {
        this.targetLocation = _targetLocation;
        return this;
    }

    public void dismiss() {
        // Synchronizes on this instance; hide checks the same flag again inside.
        synchronized (this) {
            if (!dismissing) {
                hide();
            }
        }
    }

    /**
     * Side of the tooltip on which the triangle points at the target.
     */
    public @interface ToolTipDirection {
        int BOTTOM = 0, TOP = 1, RIGHT = 2, LEFT = 3;
    }

    /**
     * Each direction picks its triangle drawable and resets the content background. If a target is
     * known, its anchor is recomputed for the new direction. The stored color is then reapplied to
     * the new drawables.
     */
    public LiveToolTip setDirection(@ToolTipDirection int direction) {
        @ToolTipDirection
        int validDirection = direction;
        switch (direction) {
            case ToolTipDirection.BOTTOM:
            case ToolTipDirection.TOP:
            case ToolTipDirection.RIGHT:
            case ToolTipDirection.LEFT: {
                break;
            }
            default:
                validDirection = ToolTipDirection.TOP;
        }

        this.direction = validDirection;

        switch (this.direction) {
            case ToolTipDirection.BOTTOM: {
                triangleView.setBackgroundResource(R.drawable.bg_triangle_top);
                break;
            }

            case ToolTipDirection.RIGHT: {
                triangleView.setBackgroundResource(R.drawable.bg_triangle_left);
                break;
            }

            case ToolTipDirection.LEFT: {
                triangleView.setBackgroundResource(R.drawable.bg_triangle_right);
                break;
            }

            case ToolTipDirection.TOP: {
                triangleView.setBackgroundResource(R.drawable.bg_triangle_bottom);
                break;
            }


        }
        contentHolder.setBackgroundResource(R.drawable.bg_round_corner);

        if (target != null) {
            setTarget(target);
        }
        setColor(color);
        return this;
    }

    /**
     * Queues an alpha animator, not a translation, on the show list.
     */
    public LiveToolTip addShowTranslation(int duration, float... floats) {
        addAlphaAnimator(true, duration, floats);
        return this;
    }

    /**
     * Reads the target's current screen position, so it should run after the target is laid out; a
     * null target is ignored. The anchor is the middle of the target edge the tooltip attaches to,
     * for example a target at (100, 200) sized 80×40 with TOP gives (140, 240).
     */
    public LiveToolTip setTarget(View _target) {
        if (_target != null) {
            target = _target;
            int[] targetCoords = new int[2];
            _target.getLocationOnScreen(targetCoords);
            switch (direction) {
                case ToolTipDirection.BOTTOM:
                    targetCoords[0] = targetCoords[0] + target.getWidth() / 2;
                    break;
                case ToolTipDirection.RIGHT:
                    targetCoords[1] = targetCoords[1] + target.getHeight() / 2;
                    break;
                case ToolTipDirection.TOP: {
                    targetCoords[0] = targetCoords[0] + target.getWidth() / 2;
                    targetCoords[1] = targetCoords[1] + target.getHeight();
                    break;
                }
                case ToolTipDirection.LEFT: {
                    targetCoords[0] = targetCoords[0] + target.getWidth();
                    targetCoords[1] = targetCoords[1] + target.getHeight() / 2;
                    break;
                }
            }

            setTargetLocation(targetCoords);
        }
        return this;
    }

    public LiveToolTip setContentWidthMatchParent(boolean matchParent) {
        ViewGroup.LayoutParams params = contentHolder.getLayoutParams();
        params.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentHolder.setLayoutParams(params);
        return this;
    }

    public boolean isFullscreen() {
        // True only when FLAG_FULLSCREEN is set on the activity window.
        return (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public LiveToolTip setOutsideBackgroundColor(int color) {
        outsideBackground.setBackgroundColor(color);
        return this;
    }

    /**
     * With cancel off, the listener is removed, so outside touches neither hide the tooltip nor
     * reach touchListener.
     */
    public LiveToolTip setCancelOnTouchOutside(boolean cancel) {
        cancelOnTouchOutside = cancel;
        if (cancel) {
            outsideBackground.setOnTouchListener(touchListener);
        } else {
            outsideBackground.setOnTouchListener(null);
        }
        return this;
    }

    /**
     * Recomputes the anchor from the target's current position, reapplies direction and color, and
     * repositions at once, for use after the target moves. With a null target the stored location
     * is kept.
     */
    public void refresh() {
        setTarget(target);
        setDirection(direction);
        updatePosition(targetLocation);
    }

    /**
     * Does nothing without content. Otherwise it replaces any previous content, adds the root view
     * to parentView, which must be set, and starts the show animators; positioning follows on the
     * root's first layout.
     */
    public LiveToolTip show() {
        if (contentView != null) {
            if (contentHolder.getChildCount() > 0) {
                contentHolder.removeAllViews();
            }
            contentHolder.addView(contentView);
            parentView.addView(rootView);
            startShowAnimations();
        }
        return this;
    }
}
