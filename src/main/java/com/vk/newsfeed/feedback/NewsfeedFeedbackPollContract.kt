/*
 * The presenter contract for the feedback poll screen: lifecycle, state save and restore through a
 * Bundle, recording an answer, and moving to the next question. Only onViewCreated has a default,
 * an empty one.
 */
package com.vk.newsfeed.feedback

import android.os.Bundle
import com.vk.dto.newsfeed.entries.FeedbackPoll

/**
 * Presenter of the feedback poll screen: walks through the poll's questions and sends each answer.
 */
interface NewsfeedFeedbackPollContract {

    fun isFinished(): Boolean

    fun hasAnswers(): Boolean

    fun onAnswer(answer: FeedbackPoll.Answer)

    fun onCreate(bundle: Bundle?)

    fun onRestoreState(bundle: Bundle?)

    fun onNextQuestion()

    fun onSaveInstanceState(): Bundle

    fun onViewCreated() {}
}
