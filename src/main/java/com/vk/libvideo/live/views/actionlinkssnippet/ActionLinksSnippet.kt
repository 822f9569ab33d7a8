package com.vk.libvideo.live.views.actionlinkssnippet

import com.vk.dto.actionlinks.ActionLink

/**
 * Snippet that shows the stream's current action link, with visibility, count and expanded state.
 */
interface ActionLinksSnippet {

    /**
     * Null when there is no link; isPollLink() is then false.
     */
    var actionLink:ActionLink?
    fun setListener(listener: ActionLinksSnippetListener?)
    val isExpanded: Boolean

    val isVisible: Boolean
    fun setVisible(visible: Boolean)

    fun setCount(count: Int)

    val count: Int

    fun setEnabled(enabled: Boolean)

    fun reset()

    fun hide()

    /**
     * Проверка, что текущая ссылка - опрос
     */
    fun isPollLink(): Boolean = actionLink != null && actionLink?.type == "poll"
}
