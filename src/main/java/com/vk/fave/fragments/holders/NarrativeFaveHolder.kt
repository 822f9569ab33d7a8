/*
 * Binds a saved narrative to the same small-row layout, choosing the subtitle by the narrative's
 * state and loading its cover.
 */
package com.vk.fave.fragments.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.narratives.Narrative
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R

/**
 * A saved story collection (narrative) in the saved items' list (view type 381): its cover, title
 * and how many stories it holds; one that can't be seen any more says so. A tap is the list's.
 */
class NarrativeFaveHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.fave_item_small, parent) {

    private val imageView: VKImageView = itemView.findView(R.id.image)
    private val titleView: TextView = itemView.findView(R.id.title)
    private val subtitleView: TextView = itemView.findView(R.id.subtitle)

    override fun onBind(item: NewsEntry) {
        // Returns at once for entries that are not narratives, without touching the row's texts or
        // image.
        val narrative = (item as? FaveEntry)?.faveItem?.content as? Narrative ?: return
        titleView.text = narrative.title
        // The checks run in order, so a deleted narrative says so even when it also can't be seen,
        // and only a visible one shows its count. The count is passed twice: once to pick the
        // plural form and once as the format argument that prints the number.
        subtitleView.text = when {
            narrative.deleted -> getString(R.string.fave_narrative_deleted)
            !narrative.canSee -> getString(R.string.fave_narrative_unavailable)
            else -> resources.getQuantityString(R.plurals.fave_narrative_stories, narrative.storiesCount, narrative.storiesCount)
        }
        // The cover is requested by a 64dp width. With no cover the image is cleared, so a
        // recycled row drops the old picture.
        val cover = narrative.cover?.getImageByWidth(Screen.dp(64))?.url
        if (cover != null) imageView.load(cover) else imageView.clear()
    }
}
