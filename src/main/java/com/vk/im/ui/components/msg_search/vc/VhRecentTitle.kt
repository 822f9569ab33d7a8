/*
 * Holds the header row of the recent list. Its clear button is wired once in init to the
 * callback's onRetry, and bind does nothing because the row takes no data from its model.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.extensions.onClick
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

class VhRecentTitle private constructor(
    view: View,
    private val callback: VcCallback
) : ListItemViewHolder<RecentTitleItem>(view) {
    private val clearBtn = itemView.findViewById<View>(R.id.vkim_recent_clear)

    init {
        clearBtn.onClick {
            callback.onRetry()
        }
    }

    override fun bind(models: RecentTitleItem) {}

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, callback: VcCallback): VhRecentTitle
            = VhRecentTitle(inflater.inflate(R.layout.vkim_search_recent_title_vh, parent, false), callback)
    }
}
