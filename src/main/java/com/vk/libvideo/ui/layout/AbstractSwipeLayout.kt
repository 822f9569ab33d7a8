/*
 * Lays out a full-screen video dialog whose content can be dragged vertically to dismiss it. Bars
 * and overlays are registered with an inset strategy, which onApplyWindowInsets turns into padding
 * or passes on. onInterceptTouchEvent decides when a vertical drag starts and takes the gesture
 * from the children. onTouchEvent then moves the first child and fades the background and the
 * registered views. On release it either reports the swipe to the NavigationCallback or springs
 * back.
 */
package com.vk.libvideo.ui.layout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.FloatProperty
import android.util.IntProperty
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The root of a full-screen video dialog: a black background over the screen behind, the content,
 * and the bars and overlays laid over it. Dragging the content up or down swipes the dialog away;
 * while dragged, the background fades and the bars and overlays hide.
 */
open class AbstractSwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** How a bar or overlay takes the window's insets. */
    enum class InsetStrategy {
        IGNORE,
        APPLY_LEFT_RIGHT_BOTTOM,
        APPLY_LEFT_RIGHT_TOP,
        APPLY_LEFT_RIGHT_BOTTOM_IF_TABLET_LANDSCAPE,
        PROVIDE_INSETS_TO_CHILD
    }

    /** The dialog behind the layout: whether it may be swiped, and what a swipe does. */
    interface NavigationCallback {
        fun canSwipe(): Boolean = true
        fun onSwipeStarted(vertical: Boolean) {}
        fun onSwipeFinished() {}
        fun getVolume(): Float = 1f
        fun setVolume(volume: Float) {}
        fun getShowCancelable(): Boolean
        fun getCancelInteractive(): Boolean
        fun onClick(view: View, isSwipe: Boolean)
        fun dismiss(cancelable: Boolean)
        fun dismissWithoutAnimation()
    }

    private val background = ColorDrawable(Color.BLACK)
    private val barViews = LinkedHashMap<View, InsetStrategy>()
    private val overlayViews = LinkedHashMap<View, InsetStrategy>()
    private var callback: NavigationCallback? = null
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var dragStartTouchSlop = touchSlop
    /**
     * Eight times the platform's minimum fling velocity; a release faster than this dismisses even
     * a short drag.
     */
    private var minVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity * 8f
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null

    var backgroundAlpha: Int
        get() = background.alpha
        set(value) {
            background.alpha = value
            invalidate()
        }

    /** The player's volume, faded with the background while the dialog opens or closes. */
    var volume: Float
        get() = callback?.getVolume() ?: 1f
        set(value) {
            // Without a callback the getter reports full volume and this setter does nothing.
            callback?.setVolume(value)
        }

    /** The alpha of the bars and overlays over the video. */
    var videoViewsAlpha: Float = 1f
        set(value) {
            field = value
            // Only views already registered change; a view added later keeps its own alpha until
            // the next assignment.
            barViews.keys.forEach { it.alpha = value }
            overlayViews.keys.forEach { it.alpha = value }
        }

    fun setNavigationCallback(callback: NavigationCallback?) {
        this.callback = callback
    }

    fun setup() {
        // The black drawable is shown only from here on. fitsSystemWindows is turned off so the
        // default inset handling adds no padding to this layout, which leaves the insets to
        // onApplyWindowInsets.
        super.setBackground(background)
        fitsSystemWindows = false
    }

    override fun setBackgroundColor(color: Int) {
        // ColorDrawable.setColor replaces the alpha along with the color, so the current alpha is
        // put back and a fade in progress survives the color change.
        val alpha = background.alpha
        background.color = color
        background.alpha = alpha
    }

    fun setTouchSlop(slop: Int) {
        touchSlop = slop
    }

    fun setDragStartTouchSlop(slop: Int) {
        dragStartTouchSlop = slop
    }

    fun setMinVelocity(velocity: Float) {
        minVelocity = velocity
    }

    /** The window's insets as last given to the layout. */
    val systemWindowInsets = android.graphics.Rect()

    /** Changes how a bar or overlay takes the insets (a view not yet taken is taken as a bar). */
    fun setInsetStrategy(view: View, strategy: InsetStrategy) {
        if (overlayViews.containsKey(view)) overlayViews[view] = strategy else barViews[view] = strategy
    }

    /** Every bar and overlay takes the insets one way. */
    fun applyInsetStrategy(strategy: InsetStrategy) {
        // Assigning to existing keys is not a structural change to the map, so iterating its keys
        // at the same time does not throw.
        barViews.keys.forEach { barViews[it] = strategy }
        overlayViews.keys.forEach { overlayViews[it] = strategy }
    }

    fun addBarView(view: View, strategy: InsetStrategy) {
        barViews[view] = strategy
    }

    /**
     * Takes an overlay of the content (its controls) up into this layout, over the content and
     * under the bars, so it stays in place and takes touches while the content is dragged.
     */
    fun addOverlayView(view: View, strategy: InsetStrategy) {
        overlayViews[view] = strategy
        if (view.parent !== this) {
            // Read before the view leaves its old parent, so its params carry over; default params
            // stand in when it has none.
            val params = view.layoutParams
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            // The overlay takes the lowest index among the bars that are children here, so it
            // draws under every bar. Example: content at 0 and a bar at 1 put the overlay at 1 and
            // move the bar to 2. With no such bar the overlay goes last.
            val firstBar = barViews.keys.map { indexOfChild(it) }.filter { it >= 0 }.minOrNull()
            addView(view, firstBar ?: childCount, params ?: generateDefaultLayoutParams())
        }
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Judged from this layout's size; before the first layout both are 0, so it reads as
        // portrait.
        val landscape = width > height
        systemWindowInsets.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        // The + builds a new map with the bars first, then the overlays; a view in both maps takes
        // its overlay strategy.
        for ((view, strategy) in barViews + overlayViews) {
            when (strategy) {
                InsetStrategy.APPLY_LEFT_RIGHT_BOTTOM ->
                    view.setPadding(insets.systemWindowInsetLeft, 0, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
                InsetStrategy.APPLY_LEFT_RIGHT_TOP ->
                    view.setPadding(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, 0)
                // Keeps the top padding, and outside landscape leaves the padding untouched.
                InsetStrategy.APPLY_LEFT_RIGHT_BOTTOM_IF_TABLET_LANDSCAPE -> if (landscape) {
                    view.setPadding(insets.systemWindowInsetLeft, view.paddingTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
                }
                InsetStrategy.PROVIDE_INSETS_TO_CHILD -> view.dispatchApplyWindowInsets(insets)
                InsetStrategy.IGNORE -> Unit
            }
        }
        return super.onApplyWindowInsets(insets)
    }

    /**
     * The first child is what a drag moves; overlays are inserted after it, so they stay in place.
     */
    private fun content(): View? = if (childCount > 0) getChildAt(0) else null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - downY
                // A drag needs the vertical distance from DOWN to exceed both slops and the
                // horizontal distance, and the callback, if there is one, must allow a swipe.
                // Example: slops of 24 with dy 30 and dx 10 start a drag; dy 30 with dx 40 does
                // not.
                if (!dragging && abs(dy) > maxOf(touchSlop, dragStartTouchSlop) && abs(dy) > abs(ev.rawX - downX) &&
                    callback?.canSwipe() != false
                ) {
                    dragging = true
                    velocityTracker = VelocityTracker.obtain()
                    callback?.onSwipeStarted(true)
                }
            }
        }
        // Returning true sends the children CANCEL and routes the rest of the gesture to
        // onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // When no child took the DOWN, this view claims it, and later events then skip
        // onInterceptTouchEvent, so it is called here to detect the drag start.
        if (!dragging && ev.actionMasked == MotionEvent.ACTION_MOVE) onInterceptTouchEvent(ev)
        if (!dragging) return ev.actionMasked == MotionEvent.ACTION_DOWN
        velocityTracker?.addMovement(ev)
        // Measured from the DOWN point, so the offset includes the slop already travelled before
        // the drag began.
        val dy = ev.rawY - downY
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                content()?.translationY = dy
                // maxOf(1, height) avoids dividing by zero before layout. Example: height 2000 and
                // dy 500 give 0.25. That sets background alpha to 191 and the views' alpha to 0,
                // since the views are fully hidden by a quarter of the height.
                val progress = (abs(dy) / maxOf(1, height)).coerceIn(0f, 1f)
                backgroundAlpha = (255 * (1f - progress)).toInt()
                videoViewsAlpha = 1f - minOf(1f, progress * 4f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val tracker = velocityTracker
                tracker?.computeCurrentVelocity(1000)
                val velocity = abs(tracker?.yVelocity ?: 0f)
                tracker?.recycle()
                velocityTracker = null
                callback?.onSwipeFinished()
                // CANCEL always springs back. An UP dismisses past a fifth of the height (400 for
                // a height of 2000) or above minVelocity; the content then stays where it is for
                // the callback to handle.
                if (ev.actionMasked == MotionEvent.ACTION_UP && (abs(dy) > height / 5f || velocity > minVelocity)) {
                    callback?.onClick(this, true)
                } else {
                    // Only the content is animated back, over 150 ms; both alphas reset at once.
                    content()?.animate()?.translationY(0f)?.setDuration(150)?.start()
                    backgroundAlpha = 255
                    videoViewsAlpha = 1f
                }
            }
        }
        return true
    }

    /**
     * These let an animator drive the volume and both alphas through the setters above.
     */
    companion object {
        @JvmField
        val VOLUME = object : FloatProperty<AbstractSwipeLayout>("volume") {
            override fun setValue(layout: AbstractSwipeLayout, value: Float) {
                layout.volume = value
            }

            override fun get(layout: AbstractSwipeLayout) = layout.volume
        }

        /** The sound of the media behind: the same as [VOLUME]. */
        @JvmField
        val MEDIA_BACK = VOLUME

        @JvmField
        val VIDEO_VIEWS_ALPHA = object : FloatProperty<AbstractSwipeLayout>("videoViewsAlpha") {
            override fun setValue(layout: AbstractSwipeLayout, value: Float) {
                layout.videoViewsAlpha = value
            }

            override fun get(layout: AbstractSwipeLayout) = layout.videoViewsAlpha
        }

        @JvmField
        val BACKGROUND_ALPHA = object : IntProperty<AbstractSwipeLayout>("backgroundAlpha") {
            override fun setValue(layout: AbstractSwipeLayout, value: Int) {
                layout.backgroundAlpha = value
            }

            override fun get(layout: AbstractSwipeLayout) = layout.backgroundAlpha
        }
    }
}
