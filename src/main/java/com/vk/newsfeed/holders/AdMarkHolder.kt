/*
 * Renders the advertising label for a feed entry. A Post marked as ad gets an icon with fixed
 * label text, and a PromoPost with a non-empty adMarker shows that marker as its text. Any other
 * entry gets an empty label.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.extensions.findView
import com.vk.medianative.R

class AdMarkHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(2131559175, parent) {
    private val textView: TextView = itemView.findView(R.id.text)

    override fun bind(post: NewsEntry) {
        var markDrawable: RecoloredDrawable? = null
        var markText: CharSequence? = null
        var markHeight = 0

        if(post is Post){
            if(post.isMarkedAsAd){
                markDrawable = VKThemeHelper.recoloredDrawable(2131232975, R.attr.icon_secondary)
                markText = getString(2131889647)
                markHeight = resources.getDimensionPixelSize(2131165624)
            }
        }
        else if (post is PromoPost) {
            if (post.adMarker.isNotEmpty()) {
                markText = post.adMarker
                markHeight = resources.getDimensionPixelSize(2131165625)
            }
        }

        // All three properties are written on every bind, including null and zero, so a recycled
        // view that last showed a mark is cleared when the new entry has none.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(markDrawable, null, null, null)
        textView.minHeight = markHeight
        textView.text = markText
    }
}
