/*
 * Shows an article attachment in the small-article layout, capping its container at 600 by 375 dp
 * converted to pixels; ArticleHolder does all the binding.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.core.view.ConstrainedFrameLayout
import com.vk.extensions.dpToPx
import com.vtosters.lite.R

class SmallArticleHolder(parent: ViewGroup) : ArticleHolder(R.layout.post_small_article, parent) {
    init {
        val container = itemView.findViewById<ConstrainedFrameLayout>(com.vk.medianative.R.id.container)
        container.setMaxWidth(resources.dpToPx(600f))
        container.setMaxHeight(resources.dpToPx(375f))

    }
}
