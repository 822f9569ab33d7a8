/*
 * Implemented by PostingPresenter, where the postpone date and the post's schedule are one stored
 * value. Setting either makes isScheduled true, and null makes it false, which also leaves
 * publish_date out when the post is sent.
 */
package com.vk.newsfeed.posting

import com.vk.dto.newsfeed.PostTopic
import java.util.Date

/**
 * The post's schedule and topic as the composer's settings panel reads and sets them, and the
 * panel's state the composer keeps (which parts are open, whether any option is on).
 */
interface PostingContractsSettingsModel {
    fun getTopics(): List<PostTopic>
    /**
     * PostingPresenter starts this at -1.
     */
    fun getTopicId(): Int
    fun setTopicId(topicId: Int)
    fun getPostponeDate(): Date?
    fun setPostponeDate(date: Date?)
    fun isScheduled(): Boolean
    fun hideScheduleChip()
    fun showPostponePanel()
    fun isPostponePanelHidden(): Boolean
    fun setPostponePanelHidden(hidden: Boolean)
    fun isPostponeTimeShown(): Boolean
    fun setPostponeTimeShown(shown: Boolean)
    fun setSettingsActive(active: Boolean)
    /** The post's source link (null: none). */
    fun getCopyright(): String?
    fun setCopyright(link: String?)
}
