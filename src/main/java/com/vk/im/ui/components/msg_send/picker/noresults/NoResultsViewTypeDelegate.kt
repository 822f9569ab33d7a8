/*
 * Adapter delegate that claims every NoResultsItem in a picker list. It creates each holder by
 * inflating the no-results layout into the parent without attaching it, and wraps the view in a
 * NoResultsVh, which binds the message.
 */
package com.vk.im.ui.components.msg_send.picker.noresults

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class NoResultsViewTypeDelegate(
        private val inflater: LayoutInflater
) : ViewTypeDelegate<NoResultsItem>() {

    override fun isForItem(item: ListItem): Boolean {
        return item is NoResultsItem
    }

    override fun createViewHolder(parent: ViewGroup): NoResultsVh {
        val view = inflater.inflate(R.layout.vkim_msg_send_picker_no_results, parent, false)
        return NoResultsVh(view)
    }
}
