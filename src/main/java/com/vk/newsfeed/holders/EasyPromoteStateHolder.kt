/*
 * Shows a post's easy-promote status as an icon, a tint colour and a text label, and opens a web
 * page for that post when the row is tapped. bind chooses all three resources from the status
 * type. onClick builds the page URL from the id of the bound post.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findView
import com.vk.medianative.R
import com.vk.webapp.VkUiFragment.VkUiFragmentNavigator
import com.vtosters.lite.utils.AdsUtil

class EasyPromoteStateHolder(parent: ViewGroup) : BaseNewsEntryHolder<Post>(2131559543, parent), View.OnClickListener {

    private val icon: ImageView = itemView.findView(R.id.icon)
    private val text: TextView = itemView.findView(R.id.text)

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(item: Post) {
        // If easyPromote is absent the status is null, so no branch below matches.
        val status = item.easyPromote?.type
        // Zero means "no resource". Any status other than 3 to 7 leaves all three values at zero.
        var iconResource = 0
        var textResource = 0
        var tintResource = 0
        when (status) {
            4 -> {
                iconResource = 2131231542
                textResource = 2131886280
                tintResource = 2131099725
            }
            3 -> {
                iconResource = 2131231540
                textResource = 2131886281
                tintResource = 2131100085
            }
            5 -> {
                iconResource = 2131231543
                textResource = 2131886282
                tintResource = 2131099912
            }
            6 -> {
                iconResource = 2131231541
                textResource = 2131886279
                tintResource = 2131100140
            }
            7 -> {
                iconResource = 2131231539
                textResource = 2131886278
                tintResource = 2131099893
            }
        }
        // Any status outside the table still reaches this call, with zero as the resource id.
        icon.setImageResource(iconResource)
        // A zero tint sets a null tint list, so a tint from an earlier bind does not carry over
        // when the holder is recycled.
        ImageViewCompat.setImageTintList(icon, if (tintResource != 0) ContextCompat.getColorStateList(parent.context, tintResource) else null)
        // Clears the label for unknown statuses so stale text from a recycled row is not shown.
        if (textResource != 0) text.setText(textResource) else text.text = null
    }

    override fun onClick(v: View) {
        // The only listener is on itemView, so a tap anywhere on the row opens this URL.
        val url = AdsUtil.buildEasyPromoteUrl(item!!.postId)
        VkUiFragmentNavigator(url).open(parent.context)
    }

}
