/*
 * Shows a post's comment count and the current sort order, and lets the user choose another order
 * from a popup. bind takes a State from the display item's extra, and onBind renders from it.
 * Tapping the sort label loads that state into the menu adapter and shows the popup. Picking a
 * different option calls the state's callback, and the popup closes on any pick.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.comments.CommentsOrder
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.util.StringUtils
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.isClickLocked
import com.vk.extensions.setVisible
import com.vk.newsfeed.adapters.CommentsOrderMenuItemsAdapter
import com.vtosters.lite.R
import com.vtosters.lite.ui.posts.PostDisplayItem

class CommentsOrderDropdownHolder(group: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.post_comments_order_state, group), View.OnClickListener {
    private val countView: TextView = itemView.findViewById(R.id.count)
    private val sortView: TextView = itemView.findViewById(R.id.sort)
    private val menuAdapter = CommentsOrderMenuItemsAdapter()
    /**
     * Built only on first use, anchored to the sort label and backed by the shared menu adapter.
     */
    private val menuPopupLazy = lazy {
        val builder = ActionsPopup.Builder(sortView, true)
        builder.setAdapter(menuAdapter)
        builder.build()
    }
    /**
     * Null when the item's extra is not a State. Then onBind and showMenu do nothing.
     */
    private var state: State? = null

    init {
        sortView.setOnClickListener(this)
    }

    private val menuPopup by menuPopupLazy
    private val itemListener = object : CommentsOrderMenuItemsAdapter.OnItemClickListener2 {
        override fun onItemClick(item: CommentsOrder.Item) {
            state?.let {
                // Picking the option that is already current skips the callback but still closes
                // the popup.
                if (item.id != it.current) it.callback(item.id, it)
                menuPopup.dismiss()
            }
        }
    }

    private fun showMenu() {
        state?.let {
            // Rebound on every show because the holder is reused across items, so the menu always
            // reflects the current item's state.
            menuAdapter.bindState(it)
            menuAdapter.setItemClickListener(itemListener)
            menuPopup.show()
        }
    }

    override fun bind(item: PostDisplayItem) {
        state = item.extra as? State
        super.bind(item)
    }

    override fun onBind(entry: NewsEntry) {
        state?.let { state ->
            if (state.comments > 0) {
                // The compact count is used for the visible text. The full count goes into
                // contentDescription.
                val compactComments = StringUtils.formatCompact(state.comments.toLong())
                countView.text = resources.getQuantityString(R.plurals.ufc_title, state.comments, compactComments)
                countView.contentDescription = resources.getQuantityString(R.plurals.comments, state.comments, state.comments)
                countView.setVisible(true)
            } else {
                countView.setVisible(false)
            }

            // Null when no option matches current, which leaves the label empty.
            sortView.text = state.options.firstOrNull { state.current == it.id }?.title
            // Shown only when currentLevelCount is above 1 and there is at least one option.
            sortView.setVisible(state.currentLevelCount > 1 && state.options.isNotEmpty())
        }
    }

    override fun onClick(v: View?) {
        if (isClickLocked()) return
        when (v) {
            sortView -> showMenu()
        }
    }

    /**
     * Fields are mutable. The callback receives the chosen option id and this same State object.
     */
    data class State(
        var comments: Int = 0,
        var currentLevelCount: Int = 0,
        var current: String = "",
        var options: List<CommentsOrder.Item> = listOf(),
        var callback: (newCurrent: String, state: State) -> Unit
    )
}
