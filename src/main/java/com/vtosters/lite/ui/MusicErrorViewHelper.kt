/*
 * Wraps an inflated error view. The builder collects a message resource per error code and a set
 * of codes whose retry button is hidden, and build hands both to the helper. showError then picks
 * the text and the retry visibility for each failure, and setOnRetryClickListener wires the
 * button.
 */
package com.vtosters.lite.ui

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vtosters.lite.R

/**
 * The error view of the music lists (view_default_list_error: a text and a retry button): the text
 * for an error's code, and the retry shown unless the code's builder hid it.
 */
class MusicErrorViewHelper private constructor(
    private val view: View,
    private val messages: Map<Int, Int>,
    private val retryHidden: Set<Int>
) {
    /**
     * Null when the layout lacks the id; every use goes through ?., so a missing view is skipped.
     */
    private val text: TextView? = view.findViewById(R.id.error_text)
    private val retry: View? = view.findViewById(R.id.error_button)

    fun getView(): View = view

    fun showError(error: Throwable?) {
        // An error that is null, or is not a VKApiExecutionException, has no code, so it gets the
        // lists_error text and a visible retry.
        val code = (error as? VKApiExecutionException)?.code
        text?.setText(code?.let { messages[it] } ?: R.string.lists_error)
        retry?.visibility = if (code != null && code in retryHidden) View.GONE else View.VISIBLE
    }

    fun setOnRetryClickListener(listener: View.OnClickListener) {
        retry?.setOnClickListener(listener)
    }

    open class ErrorViewBuilder(private val view: View) {
        private val messages = HashMap<Int, Int>()
        private val retryHidden = HashSet<Int>()

        fun setErrorMessage(code: Int, @StringRes message: Int) = apply { messages[code] = message }

        fun setRetryVisible(code: Int, visible: Boolean) = apply { if (visible) retryHidden.remove(code) else retryHidden.add(code) }

        fun build() = MusicErrorViewHelper(view, messages, retryHidden)
    }

    /** The builder by the other name the playlists screen uses. */
    class Builder(view: View) : ErrorViewBuilder(view)
}
