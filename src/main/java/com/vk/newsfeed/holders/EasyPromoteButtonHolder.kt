/*
 * Shows a promotion prompt for a post, with a title and an action label taken from the post's
 * easyPromote. Each label falls back to a resource string when its value is missing or empty. A
 * tap on the whole item or on the action label opens a web UI screen whose URL is built from the
 * bound post's id.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findView
import com.vk.medianative.R
import com.vk.webapp.VkUiFragment
import com.vtosters.lite.utils.AdsUtil

class EasyPromoteButtonHolder(parent: ViewGroup) : BaseNewsEntryHolder<Post>(2131559542, parent), View.OnClickListener {

    private val titleText: TextView = itemView.findView(R.id.text) as TextView
    private val actionText: TextView = itemView.findView(2131362276) as TextView

    init {
        itemView.setOnClickListener(this)
        actionText.setOnClickListener(this)
    }

    override fun onBind(entry: Post) {
        val title: CharSequence?
        val action: CharSequence?
        val promotedPostInfo = entry.easyPromote
        if (promotedPostInfo != null) {
            title = promotedPostInfo.text
            action = promotedPostInfo.buttonText
        } else {
            // Without easyPromote both values stay null, so both labels fall back to their
            // defaults.
            action = null
            title = action
        }
        titleText.text = if (title.isNullOrEmpty()) getString(2131886277) else title
        actionText.text = if (action.isNullOrEmpty()) getString(2131886276) else action
    }

    override fun onClick(v: View) {
        // Uses the postId of the post bound at tap time.
        val router = VkUiFragment.VkUiFragmentNavigator(AdsUtil.buildEasyPromoteUrl(item!!.postId))
        router.open(parent.context)
    }
}
