/*
 * Shows posting authors as a list of TargetView rows and keeps track of one selected row. A click
 * on a row passes its bound Target to the listener, but the selection itself moves only when
 * selectTarget is called. That call records the new index and rebinds the old and new rows, so
 * onBindViewHolder rewrites each item's selected flag.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import android.view.ViewGroup
import com.vk.lists.SimpleAdapter
import com.vk.sharing.target.Target
import com.vk.sharing.view.TargetView
import com.vtosters.lite.ui.holder.RecyclerHolder

class PostingAuthorsAdapter(private val listener: OnAuthorSelectListener) : SimpleAdapter<Target, PostingAuthorsAdapter.AuthorViewHolder>() {

    /**
     * Stays -1 until selectTarget finds its target in the data set.
     */
    private var selectedIndex = -1

    override fun onBindViewHolder(holder: AuthorViewHolder, position: Int) {
        val item = getItemAt(position)
        item.selected = (position == selectedIndex)
        holder.bind(item)
    }

    fun selectTarget(target: Target) {
        val index = dataSet.items.indexOf(target)
        // A target that is not in the list leaves the selection as it was.
        if (index == -1) return

        val old = selectedIndex
        selectedIndex = index
        notifyItemChanged(old)
        notifyItemChanged(selectedIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthorViewHolder {
        return AuthorViewHolder(parent, listener)
    }

    class AuthorViewHolder(parent: ViewGroup, listener: OnAuthorSelectListener) : RecyclerHolder<Target>(TargetView(parent.context)) {

        private val targetView: TargetView = itemView as TargetView

        init {
            targetView.setIconContentDescription(null)
            targetView.setOnClickListener {
                item?.let { listener.onTargetSelected(it) }
            }
        }

        override fun onBind(item: Target) {
            targetView.setTarget(item)
        }

    }

}
