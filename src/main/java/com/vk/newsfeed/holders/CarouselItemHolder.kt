/*
 * A plain RecyclerView holder, not a news-entry one. bind stores the card and fills its views, and
 * the click listener set once in init reads whatever card was bound last, so one listener serves
 * every card the holder is reused for.
 */
package com.vk.newsfeed.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.discover.carousel.CarouselItem
import com.vk.extensions.handle
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R
import com.vtosters.lite.data.Analytics

/**
 * One card of a carousel (an app, a game): its picture, name and line under it; a tap runs the
 * card's action and is counted for the carousel's [ref].
 */
class CarouselItemHolder(parent: ViewGroup, private val ref: String) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.carousel_item, parent, false)) {

    private val imageView: VKImageView = itemView.findViewById(R.id.image)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
    /**
     * Null until the first bind; a tap before then does nothing.
     */
    private var item: CarouselItem? = null

    init {
        itemView.setOnClickListener { view ->
            val item = item ?: return@setOnClickListener
            // The event carries the carousel's ref and the card's title, and is sent before the
            // action runs.
            Analytics.event("carousel_item_click").put("ref", ref).put("title", item.title).send()
            item.action?.handle(view.context)
        }
    }

    fun bind(item: CarouselItem) {
        this.item = item
        titleView.text = item.title
        subtitleView.text = item.subtitle
        // Clearing matters because the holder is reused: a card with no picture would otherwise
        // keep the previous card's.
        if (item.imageUrl != null) imageView.load(item.imageUrl) else imageView.clear()
    }
}
