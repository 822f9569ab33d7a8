/*
 * Loading row of the chat settings list, which only animates its progress view: bind fades it in
 * with the arguments 150 and 50, and hide fades it out with the defaults.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.fadeOut
import com.vk.im.ui.R
@UiThread
class VhLoading(callback: AdapterCallback, parent: ViewGroup) : VhBase<ListItems.LoadingItem>(R.layout.vkim_chat_settings_loading, parent) {
    private val progressView: View = itemView.findViewById(R.id.vkim_progress)

    override fun bind(item: ListItems.LoadingItem) {
        progressView.fadeIn(150L, 50L)
    }

    override fun hide() {
        progressView.fadeOut()
    }
}
