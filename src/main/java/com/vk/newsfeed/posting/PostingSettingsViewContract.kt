package com.vk.newsfeed.posting

import com.vk.dto.newsfeed.PostTopic

/** The composer's settings row (publish time, source, topic chips) as its presenter drives it. */
interface PostingSettingsViewContract : PostingContractsSettingsView, PostingChildView<PostingSettingsPresenterContract> {
    fun showTopicsSelectionDialog(topics: List<PostTopic>, postingTopicId: Int)

    /** The topics to choose from are offered in the topic dialog. */
    override fun setTopics(topics: List<PostTopic>, selected: Int) = showTopicsSelectionDialog(topics, selected)

    // The settings row's view names its chips crosswise: the topic chip's visibility is set
    // through setPostponeEnabled, the publish-later hint's through setScheduleVisible.
    override fun hideTopicChip() = setPostponeEnabled(false)

    override fun showScheduleHint() = setScheduleVisible(true)

    override fun hideScheduleHint() = setScheduleVisible(false)
}
