/*
 * Shows a post's likes activity as a strip of at most three overlapping images and text with links
 * and emoji parsed. Tapping the row opens the post's likes list. getDisplayedCount reads the
 * holder's item rather than bind's argument.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.likes.LikesGetList
import com.vk.common.links.LinkParser
import com.vk.core.view.PhotoStripView
import com.vk.dto.newsfeed.activities.LikesActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.emoji.Emoji
import com.vk.extensions.ResourcesExt
import com.vk.extensions.findView
import com.vk.medianative.R
import com.vtosters.lite.general.fragments.LikesListFragment

class ActivityLikesHolder(group: ViewGroup) : BaseNewsEntryHolder<Post>(R.layout.activity_likes_holder, group), View.OnClickListener {

    private val photoStrip: PhotoStripView

    private val textView: TextView

    /**
     * No code here reassigns this, so the likes list always opens with type POST.
     */
    private var likesType = LikesGetList.Type.POST

    init {
        photoStrip = itemView.findView(R.id.photo_strip) as PhotoStripView
        textView = itemView.findView(R.id.text) as TextView

        itemView.setOnClickListener(this)
    }

    override fun bind(item: Post) {
        with(resources) {
            // The 2dp padding is converted through resources on every bind.
            photoStrip.setPadding(ResourcesExt.dpToPx(this, 2.0f))
        }

        photoStrip.setOverlapOffset(0.8f)
        // The cap limits both the slot count and the images passed below.
        photoStrip.setCount(getDisplayedCount())

        // Any activity other than LikesActivity, or a null text, shows an empty string.
        val text: String = (item.activity as? LikesActivity)?.getText() ?: ""

        textView.text = Emoji.getInstance().replaceEmoji(LinkParser.parse(text))

        val images = item.activity?.images

        if (images != null) {
            photoStrip.setFirstImages(images, getDisplayedCount())
        } else {
            // Null images clear the strip so a recycled row keeps no old pictures.
            photoStrip.clearImages()
        }
    }

    fun getDisplayedCount() : Int {
        val activity = item!!.activity
        val images = activity?.images
        val count = images?.size ?: 0
        // The count is capped at three, so 5 images give 3, 2 give 2, and none or a null activity
        // give 0.
        return Math.min(count, 3)
    }

    override fun onClick(view: View) {
        val post = item!!

        val builder = LikesListFragment.Builder(post.ownerId, post.postId)
        builder.setType(likesType)
        // The list is limited to likes before it opens for this owner and post.
        builder.setLikesOnly()
        builder.open(parent.context)
    }

    companion object
}
