/*
 * Builds and drives a grid of bot keyboard buttons. createView inflates the layout and sets up a
 * RecyclerView whose GridLayoutManager takes its row spans from the current keyboard. setKeyboard
 * and setCallback may be called before createView; until then they only store their values, which
 * createView applies. Once the view exists, a new keyboard is rebound at once on the first bind,
 * when it is inline, or when its buttons match. Otherwise it is swapped behind a shrink-and-fade
 * out, a rebind and a fade back in. The container field doubles as the flag that the views exist.
 */
package com.vk.im.ui.components.bot_keyboard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.conversations.BotKeyboardKt
import com.vk.im.ui.R

/**
 * Контроллер бот клавиатуры
 */
internal class BotKeyboardVc(
    private val inflater: LayoutInflater,
    private val recycledViewPool: RecyclerView.RecycledViewPool
) {

    /**
     * Created only in createView; setAdapterEnabled uses it without a guard, so calling that
     * method first throws.
     */
    private lateinit var adapter: BotKeyboardAdapter

    private lateinit var recycler: RecyclerView

    /**
     * Stays true until the first bindKeyboard, so the first keyboard shown after the view exists
     * appears without animation.
     */
    private var isInitialState = true

    /**
     * Holds the latest keyboard even before the view exists, so createView can build from it.
     */
    private var keyboard: BotKeyboard = BotKeyboardKt.getEmpty()

    /**
     * Kept here so an adapter created later in createView still receives a callback set earlier.
     */
    private var callback: BotKeyboardCallback = BotKeyboardCallback.BotKeyboardCallbackEmpty.instance

    /**
     * Null until createView; setKeyboard and setCallback check it to tell whether the views exist
     * yet.
     */
    private var container: View? = null

    /**
     * Read only once, when createView builds the adapter; setAdapterEnabled goes straight to the
     * adapter and leaves this unchanged.
     */
    private var enabled: Boolean = false

    fun createView(): View {
        val view = inflater.inflate(R.layout.vkim_bot_keyboard, null)

        adapter = BotKeyboardAdapter(inflater).also {
            it.setCallback(callback)
            it.setItems(keyboard.flatButtons)
            it.setWallpaper(enabled)
        }

        recycler = view.findViewById<RecyclerView>(R.id.vkim_bot_keyboard).also {
            val layoutManager = GridLayoutManager(inflater.context, keyboard.spanCount)
            layoutManager.spanSizeLookup = KeyboardSpanSizeLookup(keyboard)
            // On detach, child views go back to the pool shared through recycledViewPool, where
            // other recyclers can reuse them.
            layoutManager.recycleChildrenOnDetach = true

            it.layoutManager = layoutManager
            it.setRecycledViewPool(recycledViewPool)
            it.adapter = adapter
            applyHeight(it, keyboard)
            it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    val size = right - left
                    val oldSize = oldRight - oldLeft

                    // On any width or height change, the rebind is posted so it runs after the
                    // current layout pass instead of inside it.
                    if (oldBottom - oldTop != bottom - top || oldSize != size) {
                        recycler
                            .post {
                                recycler
                                    .adapter
                                    ?.notifyDataSetChanged()
                            }
                    }
                }
            })
        }


        return view.also { container = it }
    }

    fun setKeyboard(newKeyboard: BotKeyboard) {
        if (keyboard == newKeyboard) return
        if (container == null) {
            keyboard = newKeyboard
            return
        }

        // Any other change animates: a 75 ms hide, then the bind, then a 150 ms show.
        if (isInitialState || newKeyboard.inline || keyboard.buttonsMatch(newKeyboard)) {
            bindKeyboard(newKeyboard)
        } else {
            animateHide(recycler, 75) {
                bindKeyboard(newKeyboard)
                animateShow(recycler, 150)
            }
        }

        // Set at once, even while the hide animation runs, so a second call made during it is
        // compared against this pending keyboard.
        keyboard = newKeyboard
    }

    fun setCallback(callback: BotKeyboardCallback) {
        this.callback = callback
        if (container == null) return

        adapter.setCallback(callback)
    }

    fun setAdapterEnabled(enabled: Boolean) {
        adapter.setWallpaper(enabled)
    }

    fun getContainer(): View? = container

    private fun bindKeyboard(newKeyboard: BotKeyboard) {
        isInitialState = false

        adapter.setItems(newKeyboard.flatButtons)

        // A fresh manager is built because the span count can differ from one keyboard to the
        // next.
        val layoutManager = GridLayoutManager(inflater.context, newKeyboard.spanCount)
        layoutManager.spanSizeLookup = KeyboardSpanSizeLookup(newKeyboard)
        recycler.layoutManager = layoutManager
        applyHeight(recycler, newKeyboard)

        if (newKeyboard.inline) {
            // The bang operator is sound here, because setKeyboard reaches this method only after
            // container is set.
            container!!.background = null

            val p = Screen.dp(4)
            recycler.setPadding(p, p, p, p)
        }
    }

    /** A keyboard under the composer takes its rows' least height with margins, at most the system keyboard's. */
    private fun applyHeight(view: RecyclerView, k: BotKeyboard) {
        if (k.inline) return
        // A keyboard with zero rows falls back to WRAP_CONTENT.
        view.layoutParams?.height = if (k.rowCount > 0) BotKeyboardDimensionsCalculator.INSTANCE.calculateHeight(inflater.context, k)
            else android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        view.requestLayout()
    }

    private fun animateShow(view: View, duration: Long) {
        // Brings scale and alpha back to 1 after animateHide left them at 0.95 and 0, after a 16
        // ms start delay.
        view.animate()
            .also { it.cancel() }
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(16)
            .setDuration(duration)
            .scaleY(1f)
            .scaleX(1f)
            .alpha(1f)
            .setListener(null)
            .start()
    }

    private fun animateHide(view: View, duration: Long, animationEnd: () -> Unit) {
        view.animate()
            .also { it.cancel() }
            .scaleX(0.95f)
            .scaleY(0.95f)
            .alpha(0f)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setListener(AnimationEndListener(view, animationEnd))
            .start()
    }

    private class AnimationEndListener(
        private val view: View,
        private val action: () -> Unit
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Clears the listener from the view's shared animator so later animations on this view
            // do not run the action again.
            view.animate().setListener(null)
            action.invoke()
        }
    }

    private class KeyboardSpanSizeLookup(
        private val keyboard: BotKeyboard
    ) : GridLayoutManager.SpanSizeLookup() {

        override fun getSpanSize(position: Int): Int {
            val row = keyboard.getRow(position)
            // Splits the row's span evenly with integer division, so spanCount 12 with 3 buttons
            // gives 4 each, and with 5 buttons gives 2 each.
            return keyboard.spanCount / row.size
        }
    }
}
