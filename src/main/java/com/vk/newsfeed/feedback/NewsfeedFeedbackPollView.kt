/*
 * The screen side of the feedback poll. It has setters for the title, the progress, the current
 * question and the completion gratitude, plus showCompletion, and onPollMissing for when there is
 * no poll to show.
 */
package com.vk.newsfeed.feedback

import com.vk.dto.newsfeed.entries.FeedbackPoll

/**
 * View of the feedback poll screen, driven by NewsfeedFeedbackPollPresenter.
 */
interface NewsfeedFeedbackPollView {

    fun setTitle(title: CharSequence?)

    /** Question number current (1-based) of total. */
    fun setProgress(current: Int, total: Int)

    fun showQuestion(question: FeedbackPoll.Question)

    fun setCompletion(gratitude: FeedbackPoll.Gratitude)

    fun showCompletion()

    fun onPollMissing()
}
