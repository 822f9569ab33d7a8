package com.vk.newsfeed.holders.poster

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R

/**
 * The text of a post with a poster (view type 75): the text in large letters on the poster's
 * card (its colour, or its picture when it has one), in the poster's text colour.
 */
class PosterHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_post_poster, parent) {

    private val cardView = itemView.findViewById<ViewGroup>(R.id.poster_card) ?: itemView as ViewGroup
    private val imageView: FrescoImageView = itemView.findViewById(R.id.poster_image)
    private val textView: TextView = itemView.findViewById(R.id.poster_text)
    private var offsetX = 0f
    private var offsetY = 0f

    override fun onBind(item: NewsEntry) {
        val post = item as? Post ?: return
        val poster = post.poster ?: return
        cardView.setBackgroundColor(poster.color)
        imageView.setRemoteImage(poster.baseImage?.images)
        textView.text = post.text
        textView.setTextColor(poster.textColor)
    }

    /** The list scrolled by [dx], [dy]: the picture moves a little against it. */
    fun onListScrolled(dx: Int, dy: Int) {
        updateRotation(offsetX, offsetY + dy / (itemView.height.coerceAtLeast(1) * 4f))
    }

    /** The device tilted: the picture shifts by [x], [y] (each -1..1) of its spare margin. */
    fun updateRotation(x: Float, y: Float) {
        offsetX = x.coerceIn(-1f, 1f)
        offsetY = y.coerceIn(-1f, 1f)
        imageView.translationX = offsetX * itemView.width * 0.05f
        imageView.translationY = offsetY * itemView.height * 0.05f
    }
}
