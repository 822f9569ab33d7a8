/*
 * Binds a SearchMenuGameItem to a row showing the app title and icon, and opens the game card for
 * the bound app on click.
 */
package com.vk.menu.holders

import android.view.View
import android.widget.TextView
import com.vk.common.holders.BaseItemHolder
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import com.vk.menu.g.SearchMenuGameItem
import com.vtosters.lite.GameCardActivity

class SearchMenuGameHolder(view: View): BaseItemHolder<SearchMenuGameItem>(view) {
    init {
        itemView.setOnClickListener {
            // The listener reads item when the click happens, so it opens the most recently bound
            // app, not one captured at construction.
            GameCardActivity.start(context, "menu", "menu", item.app)
        }
    }

    override fun onBind(item: SearchMenuGameItem) {
        val app = item.app
        (findView(R.id.title) as TextView).text = app.title
        val icon = findView(R.id.thumb) as VKImageView
        // Picks the icon image by the view's current width, which is still 0 if the view has not
        // been laid out yet.
        val imageSize = app.icon.getImageByWidth(icon.width)
        icon.load(imageSize.url)
    }
}
