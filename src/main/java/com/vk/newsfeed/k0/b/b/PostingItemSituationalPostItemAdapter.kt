/*
 * A one-item adapter that owns at most one PostingItemSituationalPostAdapter and has the same View
 * contract, so the presenter can push state before a holder exists. Each setter stores its value
 * and passes it to the holder if one has been created. onCreateViewHolder then replays every
 * stored value into the new holder. Only the latest holder is kept, so later updates reach only
 * the most recently created one.
 */
package com.vk.newsfeed.k0.b.b

import android.view.ViewGroup

class PostingItemSituationalPostItemAdapter(val presenter: PostingItemContracts.Presenter?) : BasePostingItemAdapter<PostingItemSituationalPostAdapter>(), PostingItemContracts.View {

    /**
     * The most recently created holder, null until onCreateViewHolder runs.
     */
    private var holder: PostingItemSituationalPostAdapter? = null
    /**
     * Kept alongside imageUrl so setImage can be replayed with both arguments.
     */
    private var isRounded: Boolean = false

    // Last values set, applied to the holder once it is created
    private var titleText: String? = null
    private var actionText: String? = null
    private var imageUrl: String? = null
    private var photos: List<String>? = null
    private var friendsText: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostingItemSituationalPostAdapter {
        // The stored values are replayed before the holder is returned, so it shows the current
        // state even if the setters ran earlier. setFriendsText comes after setPhotos and works
        // out the friends row from both children.
        val holder = PostingItemSituationalPostAdapter(parent, presenter!!)
        this.holder = holder
        holder.setIsVisible(isVisible)
        holder.setTitleText(titleText)
        holder.setActionText(actionText)
        holder.setImage(imageUrl, isRounded)
        holder.setPhotos(photos)
        holder.setFriendsText(friendsText)
        return holder
    }

    override fun onBindViewHolder(holder: PostingItemSituationalPostAdapter, position: Int) {
        // Nothing depends on position; the holder's own bind is empty.
        holder.bind(Unit)
    }

    /**
     * Returns the same view type for every position.
     */
    override fun getItemViewType(position: Int): Int = 1105

    override fun setIsVisible(isVisible: Boolean) {
        // Stored even without a holder, so the next holder that is created picks it up.
        this.isVisible = isVisible
        holder?.setIsVisible(isVisible)
    }

    override fun setTitleText(text: String?) {
        titleText = text
        holder?.setTitleText(text)
    }

    override fun setActionText(text: String?) {
        actionText = text
        holder?.setActionText(text)
    }

    override fun setImage(imageUrl: String?, isRounded: Boolean) {
        this.imageUrl = imageUrl
        this.isRounded = isRounded
        holder?.setImage(imageUrl, isRounded)
    }

    override fun setPhotos(photos: List<String>?) {
        this.photos = photos
        holder?.setPhotos(photos)
    }

    override fun setFriendsText(text: String?) {
        this.friendsText = text
        holder?.setFriendsText(text)
    }

}
