/*
 * Lists what the poster part reports back to the composer. PostingPresenter implements it: it
 * passes strip items and scroll positions to its bottom panel and stores the poster's text as the
 * post's message.
 */
package com.vk.newsfeed.posting

import com.vk.mentions.MentionSuggestViewer
import com.vk.newsfeed.posting.dto.PosterPreviewItem

/** What the poster part asks of the composer: the preview strip, the limits and mention suggestions. */
interface PostingContractsPostingView : MentionSuggestViewer {
    fun showTextLimitReached()
    fun setPreviewItems(items: List<PosterPreviewItem>, keepSelection: Boolean)
    fun onBackgroundChanged()
    fun onCategorySelected(categoryId: String, itemKey: String, position: Int)
    fun onPosterTextChanged(text: CharSequence)
    fun scrollToPreviewItem(item: PosterPreviewItem, index: Int)
}
