/*
 * Drives a feedback-poll screen: onCreate takes the poll from the bundle payload, and
 * onViewCreated fills the view with its title, progress, current question and completion content,
 * or reports a missing poll. Each answer raises a counter and sends the answer id with the poll's
 * track code, ignoring the result. The question index and answer count are the state carried
 * across recreation, so restore has to run before onViewCreated for the view to open on the right
 * question.
 */
package com.vk.newsfeed.feedback

import android.os.Bundle
import com.vk.api.newsfeed.NewsfeedSendPollFeedback
import com.vk.core.extensions.subscribeSilently
import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.controllers.NewsfeedController

class NewsfeedFeedbackPollPresenter(private val view: NewsfeedFeedbackPollView) :
    NewsfeedFeedbackPollContract {

    /**
     * Опрос, который надо показать
     */
    private var poll: FeedbackPoll? = null

    /**
     * Текущий вопрос в опросе
     */
    private var currentQuestion: Int = 0
    /**
     * Количество ответов в опросе
     */
    private var answersGiven: Int = 0
    /**
     * Закончился ли опрос
     */
    override fun isFinished() = poll?.run { currentQuestion >= content().questions().size } ?: true

    /**
     * True once at least one answer was sent here or restored from saved state.
     */
    override fun hasAnswers(): Boolean {
        return answersGiven > 0
    }

    override fun onAnswer(answer: FeedbackPoll.Answer) {
        answersGiven++
        val request = NewsfeedSendPollFeedback(answer.id, poll?.trackCode())
        request.prepare()
        request.toObservable().subscribeSilently()
    }

    override fun onCreate(bundle: Bundle?) {
        poll = bundle?.getParcelable(NavigatorKeys.PAYLOAD)
    }

    /**
     * Reads both values from a nested bundle under its own key; if that bundle is absent, both
     * stay unchanged.
     */
    override fun onRestoreState(bundle: Bundle?) {
        bundle?.getBundle("feedback_poll_state")?.apply {
            currentQuestion = getInt("current_position", 0)
            answersGiven = getInt("answers_given", 0)
        }
    }

    /**
     * With three questions at index 1, the index becomes 2 and progress shows 3 of 3; the next
     * call makes it 3, so completion is shown and the poll is fired on the newsfeed event bus.
     * Does nothing without a poll.
     */
    override fun onNextQuestion() {
        poll?.let { poll ->
            currentQuestion++

            if (currentQuestion < poll.content().questions().size) {
                view.setProgress(currentQuestion + 1, poll.content().questions().size)
                val question = poll.content().questions().get(currentQuestion)
                view.showQuestion(question)
            } else {
                view.showCompletion()
                showPoll(poll)
            }
        }
    }

    private fun showPoll(poll: FeedbackPoll) {
        NewsfeedController.eventBus().fire(100, poll)
    }

    override fun onSaveInstanceState(): Bundle {
        val bundle = Bundle()
        bundle.putInt("current_position", currentQuestion)
        bundle.putInt("answers_given", answersGiven)
        return bundle
    }

    override fun onViewCreated() {
        val poll = poll
        if (poll != null) {
            view.setTitle(poll.content().title)
            // Progress is one-based, so index 0 of five questions shows 1 of 5.
            view.setProgress(currentQuestion + 1, poll.content().questions().size)
            val question = poll.content().questions().get(currentQuestion)
            view.showQuestion(question)
            view.setCompletion(poll.content().completion())
            super.onViewCreated()
        } else {
            view.onPollMissing()
        }
    }
}
