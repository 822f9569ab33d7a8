/*
 * The calls the new post presenter makes on its row; the title and avatar url may be null.
 */
package com.vk.newsfeed.k0.b.b

/** The "new post" row: its title, the user's photo and which quick buttons it shows. */
interface PostingItemNewPostView {
    fun setTitle(text: String?)
    fun setAvatar(thumbUrl: String?)
    fun setWideView(v: Boolean)
    fun setLiveVisible(v: Boolean)
    fun setStoryVisible(v: Boolean)
}
