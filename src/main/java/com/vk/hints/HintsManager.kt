/*
 * Shows one-time tips as popups and remembers in SharedPreferences which ones were shown. A tip id
 * counts only if it is in the built-in text map. canShow requires that and an unset flag, and the
 * flag is set as soon as a popup is displayed. HintBuilder collects click, close and dismiss
 * settings, which show reads once, so they must be set first. The private displayOn places the
 * popup under the anchor and records the tip as shown.
 */
package com.vk.hints

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.widget.PopupWindow
import android.widget.TextView
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vtosters.lite.R

/** One-time tips shown over a part of the screen; each tip, once shown, is not shown again. */
object HintsManager {
    /**
     * Created on first use, so the application context must be available by then. The file holds
     * one boolean per tip id.
     */
    private val prefs by lazy { AppContextHolder.context.getSharedPreferences("hints", Context.MODE_PRIVATE) }

    /** The text of each tip the app shows. */
    private val texts = mapOf("wall:post_copyright_tip" to R.string.posting_copyright_tip,
        "feed:stories_top" to R.string.hint_feed_stories_top,
        "stories:camera_toolbar" to R.string.hint_stories_camera_toolbar)

    /**
     * An id missing from texts is never showable, even if it was never shown. For example,
     * feed:stories_top stays showable until markShown stores true for it.
     */
    @JvmStatic
    fun canShow(id: String): Boolean = texts.containsKey(id) && !prefs.getBoolean(id, false)

    @JvmStatic
    fun markShown(id: String) {
        // apply writes to disk asynchronously but changes the in-memory value at once, so a
        // following canShow already sees true.
        prefs.edit().putBoolean(id, true).apply()
    }

    /** Closes tip [id] for good. */
    @JvmStatic
    fun hide(id: String) = markShown(id)

    /** The tips that a list shows as one of its rows. */
    object HintDisplay {
        @JvmStatic
        fun shouldShow(id: String): Boolean = canShow(id)

        // texts.getValue cannot throw here, because canShow has already checked the key.
        @JvmStatic
        fun getHint(id: String): com.vk.dto.hints.Hint? =
            if (canShow(id)) com.vk.dto.hints.Hint(id, AppContextHolder.context.getString(texts.getValue(id)), null) else null
    }

    /** A tip [id] pointing at [anchor] (screen coordinates). */
    class HintBuilder(private val id: String, private val anchor: Rect) {
        /**
         * Run when the popup closes. Each show wraps it, so a dismiss listener runs after any
         * callback set earlier.
         */
        private var callback: (() -> Unit)? = null

        /**
         * This and onClick are read by show at the moment it is called, so changes made afterwards
         * do not reach the popup's click handler.
         */
        private var closeOnClick = false
        private var onClick: android.view.View.OnClickListener? = null
        private var onDismiss: android.content.DialogInterface.OnDismissListener? = null

        /** The tip's default look (a dark bubble) is the only one: nothing to set. */
        fun useDefaultLayout(): HintBuilder = this

        /** The default arrow: the bubble stands under the anchor. */
        fun useDefaultArrow(): HintBuilder = this

        fun setCloseOnClick(close: Boolean): HintBuilder {
            closeOnClick = close
            return this
        }

        /** A tap on the tip (it stays unless closed on click). */
        fun setOnClickListener(listener: android.view.View.OnClickListener): HintBuilder {
            onClick = listener
            return this
        }

        /** A tap on the tip, which then closes. */
        fun setClickListener(listener: android.view.View.OnClickListener): HintBuilder {
            onClick = listener
            closeOnClick = true
            return this
        }

        /** The tip stays until the user taps it or it is dismissed (a tap outside does not close it). */
        fun setPersistent(): HintBuilder {
            // Read by displayOn, so it takes effect only when set before show.
            persistent = true
            return this
        }

        private var persistent = false

        /** Told when the tip closes (with no dialog: null). */
        fun setOnDismissListener(listener: android.content.DialogInterface.OnDismissListener): HintBuilder {
            onDismiss = listener
            return this
        }

        /** Shows the tip over [activity]; null when there is no tip [id]. */
        fun show(activity: Activity): com.vk.core.util.Dismissable? {
            // An unknown id returns here, before anything is wrapped or shown.
            if (!texts.containsKey(id)) return null
            val listener = onDismiss
            val previous = callback
            // The earlier callback runs first on close, then the dismiss listener with a null
            // dialog. Each show adds another layer around whatever callback it finds.
            callback = { previous?.invoke(); listener?.onDismiss(null) }
            // Once displayOn returns, the popup is on screen and the tip is marked shown.
            val popup = displayOn(activity) ?: return null
            val click = onClick
            // A click handler is set only when there is something to do. With closeOnClick, the
            // user's listener runs first and then the popup closes, which fires the callback
            // chain.
            if (closeOnClick || click != null) popup.contentView.setOnClickListener { click?.onClick(it); if (closeOnClick) popup.dismiss() }
            // The returned handle only dismisses, and dismissing through it runs the same callback
            // chain as a tap or an outside touch.
            return object : com.vk.core.util.Dismissable {
                override fun dismiss() = popup.dismiss()
            }
        }

        /**
         * Replaces any callback set or wrapped before. Called after show, it also changes what the
         * shown popup runs on close, since the popup reads the field when it is dismissed.
         */
        fun setCallback(callback: () -> Unit): HintBuilder {
            this.callback = callback
            return this
        }

        /** Shows the server's tip [hint] (its own texts) over [activity]. */
        fun show(activity: Activity, hint: com.vk.dto.hints.Hint): com.vk.core.util.Dismissable? {
            // Title and description are joined with a newline, and a null one is skipped. A hint
            // with only a title shows just the title; a hint with neither returns null and shows
            // nothing.
            val text = listOfNotNull(hint.title, hint.description).joinToString("\n")
            if (text.isEmpty()) return null
            val listener = onDismiss
            val previous = callback
            callback = { previous?.invoke(); listener?.onDismiss(null) }
            // Unlike the first show, the id need not be in texts: the server's text is shown, and
            // the id is still marked shown locally.
            val popup = displayOn(activity, text)
            val click = onClick
            if (closeOnClick || click != null) popup.contentView.setOnClickListener { click?.onClick(it); if (closeOnClick) popup.dismiss() }
            return object : com.vk.core.util.Dismissable {
                override fun dismiss() = popup.dismiss()
            }
        }

        /**
         * Shows the tip without the click and dismiss wiring of show, but still marks it shown. It
         * returns null for an id with no text.
         */
        fun displayOn(activity: Activity): PopupWindow? {
            val text = texts[id] ?: return null
            return displayOn(activity, activity.getString(text))
        }

        private fun displayOn(activity: Activity, text: CharSequence): PopupWindow {
            val view = TextView(activity).apply {
                setText(text)
                setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8))
                setBackgroundColor(0xEE222222.toInt())
                setTextColor(0xFFFFFFFF.toInt())
            }
            // Fixed 240dp width, with the height wrapping the text. Focusable true lets the popup
            // take focus, so the back key can dismiss it.
            val popup = PopupWindow(view, Screen.dp(240), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true)
            // Outside touches close the tip unless setPersistent was called.
            popup.isOutsideTouchable = !persistent
            // The field is read when the popup closes, not now, so it runs whatever callback holds
            // at that moment.
            popup.setOnDismissListener { callback?.invoke() }
            // Placed from the decor view's top-left origin at the anchor's left edge and bottom.
            // For example, an anchor Rect(100, 200, 300, 260) puts the bubble's top-left at x 100,
            // y 260.
            popup.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.START, anchor.left, anchor.bottom)
            // Marked only after showAtLocation returns, so a tip whose display throws first stays
            // showable.
            markShown(id)
            return popup
        }
    }
}
