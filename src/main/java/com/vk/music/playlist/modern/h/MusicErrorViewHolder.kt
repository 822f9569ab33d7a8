/*
 * Shows an error message and an optional retry button in a music list. The retry listener is
 * attached once at construction, and each bind only swaps the text and toggles the button.
 */
package com.vk.music.playlist.modern.h

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.music.ui.common.MusicViewHolder
import com.vtosters.lite.R

/**
 * Holds information for error and retry button.
 */
class MusicErrorViewHolder(viewGroup: ViewGroup, listener: View.OnClickListener) : MusicViewHolder<MusicErrorViewHolder.ErrorData>(R.layout.modern_news_feed_try, viewGroup) {
    private val messageView = itemView.findView(R.id.msg) as TextView
    private val retryView: View = itemView.findView(R.id.retry, listener)

    override fun bind(item: ErrorData) {
        // A null message falls back to the default error string, so both branches overwrite any
        // text from an earlier bind.
        if (item.message == null) {
            messageView.setText(R.string.music_default_error)
        } else {
            messageView.text = item.message
        }

        retryView.setVisible(item.isRetryVisible)
    }

    data class ErrorData(val message: CharSequence?, val isRetryVisible: Boolean)
}
