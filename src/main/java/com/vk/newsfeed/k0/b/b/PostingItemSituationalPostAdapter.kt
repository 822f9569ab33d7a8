/*
 * A RecyclerView holder for one situational-post card, inflated from a layout. It looks up its
 * child views once, starts hidden and sends clicks on two buttons to the presenter. Content
 * arrives only through the PostingItemContracts.View setters, and onBind does nothing. The image,
 * photo strip and friends text each switch their own visibility. The friends row's visibility is
 * worked out again from its two children whenever either setter runs.
 */
package com.vk.newsfeed.k0.b.b

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.core.util.Screen
import com.vk.core.view.PhotoStripView
import com.vk.extensions.isVisible
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder

class PostingItemSituationalPostAdapter(parent: ViewGroup, val presenter: PostingItemContracts.Presenter?) : RecyclerHolder<Unit>(
    R.layout.posting_item_situational_post, parent), View.OnClickListener, PostingItemContracts.View {

    private val defaultImage = itemView.findViewById<VKImageView>(R.id.default_image)
    private val roundedImage = itemView.findViewById<VKImageView>(R.id.rounded_image)
    private val titleText = itemView.findViewById<TextView>(R.id.title_text)
    private val actionText = itemView.findViewById<TextView>(R.id.action_text)
    private val photoStrip = itemView.findViewById<PhotoStripView>(R.id.photo_strip)
    private val friendsText = itemView.findViewById<TextView>(R.id.friends_text)
    private val friendsLayout = itemView.findViewById<ViewGroup>(R.id.friends_layout)

    init {
        // The card stays hidden until setIsVisible(true) is called.
        itemView.setVisible(false)
        itemView.findViewById<View>(R.id.action_button).setOnClickListener(this)
        itemView.findViewById<View>(R.id.photos_button).setOnClickListener(this)
        photoStrip.setOverlapOffset(0.8f)
        photoStrip.setPadding(Screen.dp(1.5f))
    }

    /**
     * Left empty because all content is pushed through the setters below.
     */
    override fun onBind(item: Unit) {}

    override fun onClick(v: View?) {
        // A click on any other view, or a null view, matches no branch and is ignored.
        when (v?.id) {
            R.id.action_button -> presenter!!.onActionClick()
            R.id.photos_button -> presenter!!.onPhotosClick()
        }
    }

    override fun setIsVisible(isVisible: Boolean) {
        itemView.setVisible(isVisible)
    }

    override fun setTitleText(text: String?) {
        titleText.text = text
    }

    override fun setActionText(text: String?) {
        actionText.text = text
    }

    override fun setImage(imageUrl: String?, isRounded: Boolean) {
        // Only one of the two image views is shown. For example, isRounded = true hides
        // defaultImage and loads the URL into roundedImage, while defaultImage keeps its earlier
        // image hidden.
        defaultImage.setVisible(!isRounded)
        roundedImage.setVisible(isRounded)
        (if (isRounded) roundedImage else defaultImage).load(imageUrl)
    }

    override fun setPhotos(photos: List<String>?) {
        // A null or empty list hides the strip.
        val photosVisible = !photos.isNullOrEmpty()
        photoStrip.setVisible(photosVisible)
        // An empty list still reaches setCount with zero and loads nothing.
        if (photos != null) {
            photoStrip.setCount(photos.size)
            // forEachIndexed passes (index, url) to photoStrip.load, so the photo at index i goes
            // into slot i.
            photos.forEachIndexed(photoStrip::load)
        }
        // The friends row is shown while either of its children is shown
        friendsLayout.setVisible(photoStrip.isVisible() || friendsText.isVisible())
    }

    override fun setFriendsText(text: String?) {
        // A null or empty string hides the text.
        val friendsTextVisible = !text.isNullOrEmpty()
        friendsText.setVisible(friendsTextVisible)
        friendsText.text = text
        // Worked out again here as well, so the row visibility is the same whichever order
        // setPhotos and setFriendsText are called in.
        friendsLayout.setVisible(photoStrip.isVisible() || friendsText.isVisible())
    }
}
