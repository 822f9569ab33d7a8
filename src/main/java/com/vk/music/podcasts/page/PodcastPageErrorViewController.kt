/*
 * Drives an error panel inside a given root view. It looks up the text view and the retry button
 * once, and wires the retry button to the contract's pause(). Callers fill in the error text,
 * decide whether retry is shown, and toggle the panel's visibility. showError returns the
 * controller itself, so a show() call can be chained onto it.
 */
package com.vk.music.podcasts.page

import android.view.View
import android.widget.TextView
import com.vk.core.extensions.setOnClick
import com.vk.extensions.setVisible
import com.vk.lists.ErrorViewConfiguration
import com.vtosters.lite.R

class PodcastPageErrorViewController(private val rootView: View, contract: PodcastScreenContract?) {
    private val errorTextView: TextView = rootView.findViewById(R.id.error_text_view)
    private val retryButton: View = rootView.findViewById(R.id.retry_button)

    init {
        retryButton.setOnClick { contract?.pause() }
    }

    fun showError(e: Throwable, configuration: ErrorViewConfiguration?): PodcastPageErrorViewController {
        if (configuration != null) {
            errorTextView.setText(configuration.getErrorText(e))
            retryButton.setVisible(configuration.isRetryVisible(e))
        } else {
            errorTextView.setText(R.string.general_short_error)
            retryButton.setVisible(true)
        }
        return this
    }

    fun hide() {
        rootView.setVisible(false)
    }

    fun show() {
        rootView.setVisible(true)
    }

}
