/*
 * Extension helpers for views: visibility shortcuts, margins and paddings, callbacks tied to
 * measure, layout and draw, themed colours and tints, drag tracking, and throttled clicks.
 * setClickListener, setOnClick and wrapClickListener all go through isClickLocked, which keeps one
 * timestamp for the whole process, so a click on one view can drop a click on another within 400
 * ms. The layout helpers wait for different things: afterMeasured for a non-zero laid-out size,
 * onMeasured for the first pre-draw, and runWhenLaidOut for the next layout. JvmName makes Java
 * callers see the class ViewExtKt.
 */
@file:JvmName("ViewExtKt")

package com.vk.extensions

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * Checks only the view's own flag: INVISIBLE and GONE both give false, and a hidden parent is not
 * considered.
 */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** Where the view lies on the screen. */
fun View.locationRect(): android.graphics.Rect {
    // Example: a view at screen point (10, 20) that is 100 by 50 gives Rect(10, 20, 110, 70).
    val location = IntArray(2)
    getLocationOnScreen(location)
    return android.graphics.Rect(location[0], location[1], location[0] + width, location[1] + height)
}

/** Runs block once the view has been laid out with a size (at once if it has one). */
inline fun <T : View> T.afterMeasured(crossinline block: T.() -> Unit) {
    // Runs block synchronously when the view already has a size, without adding a listener.
    if (width > 0 && height > 0) {
        block()
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // A layout pass that still leaves a zero width or height keeps the listener; it is
            // removed before block runs, so block runs only once.
            if (width > 0 && height > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        }
    })
}

/**
 * Each default reads the current margin, so only the sides named at the call change.
 */
fun View.updateMargins(
    left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    // Layout params without margins leave the view untouched.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    // Assigning the params back makes the view request a new layout for the changed margins.
    layoutParams = params
}

/**
 * gone and makeGone both give GONE; hide and makeInvisible give INVISIBLE, which keeps the view's
 * space in the layout.
 */
fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** The view's gravity in its parent (a FrameLayout's or a LinearLayout's child); other parents keep theirs. */
fun View.setLayoutGravity(gravity: Int) {
    when (val params = layoutParams) {
        is android.widget.FrameLayout.LayoutParams -> params.gravity = gravity
        is android.widget.LinearLayout.LayoutParams -> params.gravity = gravity
        else -> return
    }
    // The params were changed in place, so a layout is requested; other kinds of params returned
    // before this point.
    requestLayout()
}

/** VISIBLE when visible is true, else GONE. */
fun View.setVisible(visible: Boolean) {
    // false gives GONE, not INVISIBLE; the visible property and setVisibleOrGone behave the same
    // way.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** The same as [setVisible], by the name the playlists screen calls it. */
fun View.setVisibleOrGone(visible: Boolean) = setVisible(visible)

/** The child view with [id]; the layout must hold it. */
fun <T : View> View.findView(@androidx.annotation.IdRes id: Int): T = findViewById<T>(id)

/**
 * A plain listener with no click lock, unlike setOnClick.
 */
fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/** Inflates [layout] with this group as the parent. */
fun ViewGroup.inflate(@androidx.annotation.LayoutRes layout: Int, attachToRoot: Boolean = false): View =
    android.view.LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/** Calls [action] with the width, height and bottom edge each time the view's size changes. */
fun View.onSizeChanged(action: (width: Int, height: Int, bottom: Int) -> Unit) {
    // Only a change of width or height calls action; a move that keeps the size does not.
    addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            action(v.width, v.height, v.height)
        }
    }
}

/**
 * Keeps the other three paddings and replaces only the bottom one.
 */
fun View.setPaddingBottom(bottom: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, bottom)
}

/** Shows [icon] (the back arrow when 0) as the toolbar's navigation button; a click runs [action]. */
fun androidx.appcompat.widget.Toolbar.setNavigationClick(
    fragment: androidx.fragment.app.Fragment?,
    @androidx.annotation.DrawableRes icon: Int = 0,
    action: (View) -> Unit
) {
    // With icon 0, a toolbar that already has an icon keeps it; only one without an icon gets the
    // AppCompat back arrow.
    if (icon != 0) setNavigationIcon(icon)
    else if (navigationIcon == null) setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    // Clicks are dropped while fragment is not added; with a null fragment every click runs
    // action.
    setNavigationOnClickListener { if (fragment == null || fragment.isAdded) action(it) }
}

/** Scrolls the list to the top when the toolbar is tapped. */
fun androidx.appcompat.widget.Toolbar.attachToRecycler(recycler: androidx.recyclerview.widget.RecyclerView?) {
    // A null recycler leaves the toolbar's click listener as it was.
    if (recycler == null) return
    // scrollToPosition jumps to the first item without animating.
    setOnClickListener { recycler.scrollToPosition(0) }
}

private const val CLICK_LOCK_MS = 400L
/**
 * One timestamp shared by every throttled click helper in this group, separate from the one
 * shouldIgnoreClick keeps.
 */
private var lastUnlockedClick = 0L

/**
 * True while clicks are locked: within 400 ms of the last click let through. A call that finds
 * the lock open lets its click through and locks again.
 */
fun isClickLocked(): Boolean {
    val now = android.os.SystemClock.elapsedRealtime()
    // A clock behind the last click (the clock was reset) leaves clicks open.
    if (lastUnlockedClick != 0L && now - lastUnlockedClick in 0 until CLICK_LOCK_MS) return true
    lastUnlockedClick = now
    return false
}

/** Sets a click listener that drops clicks made while clicks are locked (double taps). */
fun View.setClickListener(listener: View.OnClickListener?) {
    // A null listener clears the click listener; otherwise each click asks the shared lock first.
    setOnClickListener(listener?.let { l -> View.OnClickListener { if (!isClickLocked()) l.onClick(it) } })
}

/** The child view with [id], its clicks handed to [onClick]. */
fun <T : View> View.findView(@androidx.annotation.IdRes id: Int, onClick: (View) -> Unit): T =
    findViewById<T>(id).also { it.setOnClickListener(onClick) }

/** Runs [action] with the view once it has been measured (at once if it has been). */
fun <T : View> T.onMeasured(action: (T) -> Unit) {
    // Either measured dimension being non-zero is enough here, whereas afterMeasured needs both
    // width and height.
    if (measuredWidth > 0 || measuredHeight > 0) {
        action(this)
        return
    }
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Removes itself so action runs only at the first pre-draw, whatever size the view has
            // then; returning true lets that frame draw.
            viewTreeObserver.removeOnPreDrawListener(this)
            action(this@onMeasured)
            return true
        }
    })
}

/** The text colour that the view's theme gives [attr]. */
fun android.widget.TextView.setTextColorAttr(@androidx.annotation.AttrRes attr: Int) {
    val value = android.util.TypedValue()
    // When the theme lacks the attribute the colour is 0, fully transparent; a resource id is read
    // as a colour resource, and otherwise the data is the colour.
    val color = if (!context.theme.resolveAttribute(attr, value, true)) 0
    else if (value.resourceId != 0) androidx.core.content.ContextCompat.getColor(context, value.resourceId)
    else value.data
    setTextColor(color)
}

/** The child view with [id], which runs [action] when clicked. */
fun <T : View> View.findViewWithClick(@androidx.annotation.IdRes id: Int, action: (View) -> Unit): T =
    findViewById<T>(id).apply { setOnClickListener { action(it) } }

/**
 * Each margin getter gives 0 when the params carry no margins.
 */
fun View.marginLeft(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

fun View.marginTop(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

fun View.marginRight(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

fun View.marginBottom(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

/** Lets the field be typed in and focused, or not (it keeps its text either way). */
fun android.widget.EditText.setInputEnabled(enabled: Boolean) {
    // Turning input off also drops focus; turning it on doesn't request focus.
    isFocusable = enabled
    isFocusableInTouchMode = enabled
    isCursorVisible = enabled
    isLongClickable = enabled
    if (!enabled) clearFocus()
}

fun View.setPaddingRight(right: Int) {
    setPadding(paddingLeft, paddingTop, right, paddingBottom)
}

/**
 * The action's result goes back to the system: true consumes the long click.
 */
fun View.onLongClick(action: (View) -> Boolean) {
    setOnLongClickListener { action(it) }
}

/**
 * Reports vertical drags on the view to [listener]: while the finger moves, how far it is from
 * where it went down (velocity 0); when it lifts, that distance and the drag's speed in pixels a
 * second.
 */
fun View.setDragListener(listener: (delta: Float, velocity: Float) -> Unit) {
    // startY and tracker live in the closure, one pair for each view that gets this listener.
    var startY = 0f
    var tracker: android.view.VelocityTracker? = null
    setOnTouchListener { _, event ->
        when (event.actionMasked) {
            android.view.MotionEvent.ACTION_DOWN -> {
                // rawY is a screen coordinate, so moving the view during the drag doesn't shift
                // the baseline.
                startY = event.rawY
                tracker = android.view.VelocityTracker.obtain().also { it.addMovement(event) }
            }
            android.view.MotionEvent.ACTION_MOVE -> {
                tracker?.addMovement(event)
                // Example: a down at rawY 500 and a move to 560 report delta 60 with velocity 0.
                listener(event.rawY - startY, 0f)
            }
            android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                // computeCurrentVelocity(1000) gives pixels per second; a cancel is reported just
                // like a lift.
                val velocity = tracker?.let { it.addMovement(event); it.computeCurrentVelocity(1000); it.yVelocity } ?: 0f
                // The tracker is recycled and cleared, so the next down obtains a fresh one.
                tracker?.recycle()
                tracker = null
                listener(event.rawY - startY, velocity)
            }
        }
        // Every event is consumed, so the view's own touch handling, including its clicks, never
        // sees them.
        true
    }
}

/** Sets the given paddings; the sides not named keep theirs. */
fun View.setPaddings(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) {
    // Each default reads the current padding, so only the named sides change.
    setPadding(left, top, right, bottom)
}

/** Sets the given margins; the sides not named keep theirs. */
fun View.setViewMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Unlike updateMargins, null here means keep that side; params without margins leave the view
    // as it is.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    left?.let { lp.leftMargin = it }
    top?.let { lp.topMargin = it }
    right?.let { lp.rightMargin = it }
    bottom?.let { lp.bottomMargin = it }
    layoutParams = lp
}

/**
 * The same check as isVisible, as a property.
 */
val View.isVisibleView: Boolean
    get() = visibility == View.VISIBLE

/** Tints the image with the theme colour that [attr] holds. */
fun android.widget.ImageView.setImageTintAttr(@androidx.annotation.AttrRes attr: Int) {
    val value = android.util.TypedValue()
    // When the theme lacks the attribute, the tint stays as it was.
    if (!context.theme.resolveAttribute(attr, value, true)) return
    // A colour literal in the theme is used directly; any other value is read as a colour resource
    // id.
    val color = if (value.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT && value.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) value.data
        else androidx.core.content.ContextCompat.getColor(context, value.resourceId)
    imageTintList = android.content.res.ColorStateList.valueOf(color)
}

/** The child view with [id], or null when this view holds none. */
fun <T : View> View.findViewOrNull(@androidx.annotation.IdRes id: Int): T? = findViewById<T>(id)

/** Shows [drawable] tinted with the colour of the theme attribute [attr]. */
fun android.widget.ImageView.setImageWithTintAttr(@androidx.annotation.DrawableRes drawable: Int, @androidx.annotation.AttrRes attr: Int) {
    // The image is set first and then tinted; the tint list stays on the view for images set later
    // too.
    setImageResource(drawable)
    setImageTintAttr(attr)
}

/** Tints the image with the colour state list [color]. */
fun android.widget.ImageView.setTintResource(@androidx.annotation.ColorRes color: Int) {
    imageTintList = androidx.core.content.ContextCompat.getColorStateList(context, color)
}

/** Runs [action] now when the view is laid out, else once its next layout is done. */
fun View.runWhenLaidOut(action: () -> Unit) {
    // Runs now only when the view has been laid out and no new layout is pending. Otherwise it
    // waits for the next layout change and removes the listener first, so action runs once.
    if (isLaidOut && !isLayoutRequested) {
        action()
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                action()
            }
        })
    }
}

/** Whether the view is shown; false makes it GONE. */
var View.visible: Boolean
    get() = visibility == View.VISIBLE
    /**
     * Without this name the Java setter would clash with setVisible above, since both take a View
     * and a boolean.
     */
    @JvmName("setVisibleProperty")
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

/** Tints the image with the theme's colour [attr]. */
fun android.widget.ImageView.setTintAttr(@androidx.annotation.AttrRes attr: Int) {
    imageTintList = android.content.res.ColorStateList.valueOf(com.vk.core.ui.themes.VKThemeHelper.resolveColor(attr))
}

/** Clicks go to [action], quick repeats dropped (as [setClickListener]). */
fun View.setOnClick(action: (View) -> Unit) = setClickListener(View.OnClickListener { action(it) })

/** [listener] with quick repeated clicks dropped (as [setClickListener] drops them). */
fun wrapClickListener(listener: View.OnClickListener): View.OnClickListener =
    View.OnClickListener { if (!isClickLocked()) listener.onClick(it) }

/** Gives the view [width] px in its layout. */
fun View.setWidth(width: Int) {
    // A view with no layout params yet is left as it is; assigning the params back requests a
    // layout.
    layoutParams?.let {
        it.width = width
        layoutParams = it
    }
}

/** Runs [action] with the text after each change of it. */
fun android.widget.TextView.onTextChange(action: (String) -> Unit) {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // A null Editable is passed on as an empty string.
        override fun afterTextChanged(s: android.text.Editable?) = action(s?.toString().orEmpty())
    })
}

/**
 * Works like setWidth, for the height.
 */
fun View.setHeight(height: Int) {
    layoutParams?.let {
        it.height = height
        layoutParams = it
    }
}

/** Whether the stub has been inflated (it leaves its parent then). */
fun android.view.ViewStub.isInflated(): Boolean = parent == null

fun View.showView() = showView(this)

fun View.hideView() = hideView(this)
