/*
 * Binds a poster post into a PosterNewsfeedView and keeps the picture's shift in offsetX and
 * offsetY, each held to -1..1. Both scroll and tilt end in updateRotation, which clamps the
 * offsets and passes them to the view. A scroll therefore keeps the horizontal offset and adds
 * only to the vertical one.
 */
package com.vk.newsfeed.holders.poster

import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.views.poster.PosterNewsfeedView

/**
 * The text of a post with a poster (view type 75): the text in large letters on the poster's
 * card ([PosterNewsfeedView]: its colour, or its picture when it has one), in the poster's text
 * colour; the picture shifts a little as the list scrolls and the device tilts.
 */
class PosterHolder private constructor(parent: ViewGroup, private val posterView: PosterNewsfeedView) :
    BaseNewsEntryHolder<NewsEntry>(posterView, parent) {

    constructor(parent: ViewGroup) : this(parent, PosterNewsfeedView(parent.context))

    private var offsetX = 0f
    private var offsetY = 0f

    init {
        posterView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onBind(item: NewsEntry) {
        val post = item as? Post ?: return
        // A post without a poster leaves the view as it was.
        val poster = post.poster ?: return
        posterView.setPoster(poster, post.text)
    }

    /** The list scrolled by [dx], [dy]: the picture moves a little against it. */
    fun onListScrolled(dx: Int, dy: Int) {
        // Scrolling four item heights moves the offset by 1, so dy 100 on a 250 px item adds 0.1.
        // The height is treated as at least 1 before the view is laid out.
        updateRotation(offsetX, offsetY + dy / (itemView.height.coerceAtLeast(1) * 4f))
    }

    /** The device tilted: the picture shifts by [x], [y] (each -1..1) of its spare margin. */
    fun updateRotation(x: Float, y: Float) {
        offsetX = x.coerceIn(-1f, 1f)
        offsetY = y.coerceIn(-1f, 1f)
        posterView.setOffset(offsetX, offsetY)
    }
}
