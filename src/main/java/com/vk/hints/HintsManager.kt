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
    private val prefs by lazy { AppContextHolder.context.getSharedPreferences("hints", Context.MODE_PRIVATE) }

    /** The text of each tip the app shows. */
    private val texts = mapOf("wall:post_copyright_tip" to R.string.posting_copyright_tip)

    @JvmStatic
    fun canShow(id: String): Boolean = texts.containsKey(id) && !prefs.getBoolean(id, false)

    @JvmStatic
    fun markShown(id: String) {
        prefs.edit().putBoolean(id, true).apply()
    }

    /** Closes tip [id] for good. */
    @JvmStatic
    fun hide(id: String) = markShown(id)

    /** The tips that a list shows as one of its rows. */
    object HintDisplay {
        @JvmStatic
        fun shouldShow(id: String): Boolean = canShow(id)

        @JvmStatic
        fun getHint(id: String): com.vk.dto.hints.Hint? =
            if (canShow(id)) com.vk.dto.hints.Hint(id, AppContextHolder.context.getString(texts.getValue(id)), null) else null
    }

    /** A tip [id] pointing at [anchor] (screen coordinates). */
    class HintBuilder(private val id: String, private val anchor: Rect) {
        private var callback: (() -> Unit)? = null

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

        /** Told when the tip closes (with no dialog: null). */
        fun setOnDismissListener(listener: android.content.DialogInterface.OnDismissListener): HintBuilder {
            onDismiss = listener
            return this
        }

        /** Shows the tip over [activity]; null when there is no tip [id]. */
        fun show(activity: Activity): com.vk.core.util.Dismissable? {
            if (!texts.containsKey(id)) return null
            val listener = onDismiss
            val previous = callback
            callback = { previous?.invoke(); listener?.onDismiss(null) }
            val popup = displayOn(activity) ?: return null
            val click = onClick
            if (closeOnClick || click != null) popup.contentView.setOnClickListener { click?.onClick(it); if (closeOnClick) popup.dismiss() }
            return object : com.vk.core.util.Dismissable {
                override fun dismiss() = popup.dismiss()
            }
        }

        fun setCallback(callback: () -> Unit): HintBuilder {
            this.callback = callback
            return this
        }

        fun displayOn(activity: Activity): PopupWindow? {
            val text = texts[id] ?: return null
            val view = TextView(activity).apply {
                setText(text)
                setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8))
                setBackgroundColor(0xEE222222.toInt())
                setTextColor(0xFFFFFFFF.toInt())
            }
            val popup = PopupWindow(view, Screen.dp(240), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popup.isOutsideTouchable = true
            popup.setOnDismissListener { callback?.invoke() }
            popup.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.START, anchor.left, anchor.bottom)
            markShown(id)
            return popup
        }
    }
}
