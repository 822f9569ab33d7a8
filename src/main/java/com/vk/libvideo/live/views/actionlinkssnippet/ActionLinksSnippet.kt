package com.vk.libvideo.live.views.actionlinkssnippet

import com.vk.dto.actionlinks.ActionLink
import com.vk.dto.actionlinks.ActionLinks
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile
import io.reactivex.disposables.Disposable

/**
 * Snippet that shows the stream's current action link, with visibility, count and expanded state.
 */
interface ActionLinksSnippet {

    /**
     * Null when there is no link; isPollLink() is then false.
     */
    val actionLink:ActionLink?
    fun setActionLink(actionLink: ActionLink?)
    fun setListener(listener: ActionLinksSnippetViewContract)
    val isExpanded: Boolean

    var isVisible: Boolean

    fun setCount(count: Int)

    fun getCount(): Int

    fun setEnabled(enabled: Boolean)

    fun reset()

    fun hide()

    /**
     * Проверка, что текущая ссылка - опрос
     */
    fun isPollLink(): Boolean = actionLink != null && actionLink?.type == "poll"

    /** The video or broadcast the link is on, its owner (a community or a user), and the links to choose from. */
    val video: VideoFile
    val isLive: Boolean
    val group: Group?
    val userProfile: UserProfile?
    val linkTitle: String?
    val isPollEnabled: Boolean
    val actionLinks: ActionLinks?
    /** The request that sets or removes the link, while it runs. */
    var disposable: Disposable?
    var isStatsEnabled: Boolean
    var selectedIndex: Int

    /** The link leads somewhere: its options offer to go there. */
    val isGotoAllowed: Boolean
        get() = actionLink?.target() != null

    fun showActionLinkSelection()
    fun onActionLinkClick()
    fun hasActionLink(): Boolean
    fun requestSelectLink(actionLink: ActionLink)
    fun notifyLinkSelected()
    fun notifyLinkCleared()
    fun openPoll()
    fun clearSelectedLink()
}
