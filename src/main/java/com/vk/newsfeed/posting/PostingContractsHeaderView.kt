/*
 * Describes the composer's header as its presenter sees it. The presenter sits in a nullable
 * property, and the authors list can be reloaded, locked or shown. The target wall is set or
 * removed as a Target, and the visibility calls take an animated flag alongside the visible state.
 */
package com.vk.newsfeed.posting

import com.vk.lists.RecyclerPaginatedView
import com.vk.sharing.target.Target

/** The composer's header: who the post is from (the author list) and the close and send buttons. */
interface PostingContractsHeaderView : PostingChildView<PostingContractsPresenter> {
    var isHeaderShown: Boolean
    val authors: List<Target>
    var presenter: PostingContractsPresenter?

    fun collapseHeader()
    fun expandHeader()
    fun resetAnimations()
    fun reloadAuthors()
    fun lockAuthorsToggle()
    fun showUserInfo()
    fun getAuthorsListView(): RecyclerPaginatedView?
    fun setTarget(target: Target)
    fun removeTarget(target: Target)
    fun setAuthorsButtonVisible(visible: Boolean, animated: Boolean)
    fun setHintVisible(visible: Boolean, animated: Boolean)

    /** The send button ("close_sharing_choose"): enabled once the post can be published. */
    fun setCloseButtonEnabled(enabled: Boolean, animated: Boolean)
}
