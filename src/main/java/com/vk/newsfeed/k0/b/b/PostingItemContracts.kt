/*
 * Groups the presenter and view sides of the situational post row: the view receives the title,
 * action, image, friends' photos and text, and reports action and photo clicks to the presenter.
 */
package com.vk.newsfeed.k0.b.b

/** The situational post row (a suggestion to post about something, with friends who did). */
interface PostingItemContracts {

    interface Presenter {
        fun onActionClick()
        fun onPhotosClick()
    }

    interface View {
        fun setIsVisible(isVisible: Boolean)
        fun setTitleText(text: String?)
        fun setActionText(text: String?)
        fun setImage(imageUrl: String?, isRounded: Boolean)
        fun setPhotos(photos: List<String>?)
        fun setFriendsText(text: String?)
    }
}
