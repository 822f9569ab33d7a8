/*
 * Clickable draft row that asks the presenter to open the draft. It starts hidden until
 * setIsVisible(true), and binding does nothing because the item carries no data.
 */
package com.vk.newsfeed.k0.b.b

import android.view.View
import android.view.ViewGroup
import com.vk.extensions.setClickListener
import com.vk.extensions.setVisible
import com.vtosters.lite.ui.holder.RecyclerHolder
import kotlin.Unit

class PostingItemDraftHolder(parent: ViewGroup, presenter: PostingItemDraftPresenter?):
        RecyclerHolder<Unit>(2131558993, parent), PostingItemVisibilityView, View.OnClickListener {
    var presenter: PostingItemDraftPresenter? = presenter
        private set

    init {
        itemView.setClickListener(this)
        // Hidden by default; its owner pushes the real visibility right after construction.
        itemView.setVisible(false)
    }

    override fun onBind(item: Unit) {}

    override fun setIsVisible(v: Boolean) {
        itemView.setVisible(v)
    }

    override fun onClick(v: View?) {
        // With a null presenter the click does nothing.
        presenter?.openDraft()
    }
}
