/*
 * A fixed row: its click listener, set once at creation, forwards every tap on the whole view to
 * the adapter callback, and binding does nothing.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.view.ViewGroup
import androidx.annotation.UiThread
import com.vk.extensions.onClick
import com.vk.im.ui.R
@UiThread
class VhCreateCasperChat(
    val adapterCallback: AdapterCallback,
    group: ViewGroup
) : VhBase<ListItems.CreateCasperChatItem>(R.layout.vkim_chat_settings_create_casper_chat, group) {

    init {
        itemView.onClick {
            adapterCallback.onCreateCasperChatClick()
        }
    }
}
