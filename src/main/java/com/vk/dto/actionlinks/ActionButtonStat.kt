/*
 * Pairs one action link with its click and view counts.
 */
package com.vk.dto.actionlinks

import com.vk.api.video.VideoGetActionButtonStats

/** How a broadcast's action link did: its followers ([count], the clicks) of those it was shown to ([extraCount]). */
class ActionButtonStat(val actionLink: ActionLink, val count: Int, val extraCount: Int) {
    /**
     * of pairs the same link with each stats entry, clicks as count and views as extraCount; a
     * null link gives an empty list whatever the stats.
     */
    companion object {
        /** The stats video.getActionButtonStats gives, for the live's own action link; none without a link. */
        @JvmStatic
        fun of(link: ActionLink?, stats: List<VideoGetActionButtonStats.Stats>): List<ActionButtonStat> =
            if (link == null) emptyList() else stats.map { ActionButtonStat(link, it.clicks, it.views) }
    }
}
