/*
 * Unit-tests NewsfeedFeedbackPollPresenter against a fake view that logs each call as a string in
 * events, so the order of calls can be compared as a list. The presenter is driven in the order a
 * screen drives it. First comes onCreate with an arguments bundle carrying the poll under
 * NavigatorKeys.PAYLOAD, then onRestoreState if needed, then onViewCreated, and finally answers
 * and onNextQuestion. One poll of two questions, parsed from JSON, serves both tests.
 */
package com.vk.newsfeed.feedback

import android.os.Bundle
import com.vk.core.events.NotificationListener
import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.controllers.NewsfeedController
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsfeedFeedbackPollPresenterTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with this list empty, even
     * though both tests share the same view.
     */
    private val events = ArrayList<String>()

    /**
     * Each callback appends its name and argument, so the exact sequence of calls can be asserted.
     */
    private val view = object : NewsfeedFeedbackPollView {
        override fun setTitle(title: CharSequence?) { events += "title $title" }
        override fun setProgress(current: Int, total: Int) { events += "progress $current/$total" }
        override fun showQuestion(question: FeedbackPoll.Question) { events += "question ${question.text}" }
        override fun setCompletion(gratitude: FeedbackPoll.Gratitude) { events += "completion ${gratitude.title}" }
        override fun showCompletion() { events += "done" }
        override fun onPollMissing() { events += "missing" }
    }

    /**
     * Two questions with one answer each: progress starts at 1/2, and the second onNextQuestion
     * ends the poll.
     */
    private val poll = FeedbackPoll.parse(JSONObject("""{"track_code":"tc","poll":{"title":"Feed",
        "questions":[{"text":"Q1","answers":[{"id":1,"text":"Yes"}]},{"text":"Q2","answers":[{"id":2,"text":"No"}]}],
        "gratitude":{"title":"Thanks"}}}"""))

    /** The poll travels as a parcel; answering both questions finishes it and hands it to the feed (event 100). */
    @Test
    fun answeringEveryQuestionFinishesThePoll() {
        val fired = ArrayList<Any?>()
        // Collects the data of every notification; it is registered only for event 100, so one
        // finished poll gives exactly one entry.
        val listener = object : NotificationListener<Any> {
            override fun onNotification(eventId: Int, arg: Int, data: Any?) { fired += data }
        }
        NewsfeedController.eventBus().addListener(100, listener)
        val presenter = NewsfeedFeedbackPollPresenter(view)
        // Writes the poll to a Parcel and reads it back, so the presenter gets the object made by
        // FeedbackPoll's own parceling; setDataPosition(0) rewinds the parcel so the read starts
        // at the written object.
        val parceled = android.os.Parcel.obtain().apply { writeParcelable(poll, 0); setDataPosition(0) }
            .readParcelable<FeedbackPoll>(FeedbackPoll::class.java.classLoader)
        presenter.onCreate(Bundle().apply { putParcelable(NavigatorKeys.PAYLOAD, parceled) })
        presenter.onViewCreated()
        // onViewCreated sets the title, shows progress counted from 1, shows the first question
        // and sets the gratitude in advance, in that order.
        assertEquals(listOf("title Feed", "progress 1/2", "question Q1", "completion Thanks"), events)

        // Records the answer, then moves to question 2, which does not finish the poll yet.
        presenter.onAnswer(parceled!!.content().questions()[0].answers[0])
        presenter.onNextQuestion()
        assertTrue(presenter.hasAnswers())
        assertFalse(presenter.isFinished())
        presenter.onNextQuestion()
        assertTrue(presenter.isFinished())
        assertEquals("done", events.last())
        // assertSame checks that the very instance the presenter took from the bundle is handed to
        // the bus.
        assertSame(parceled, fired.single())
        // Removed so the listener does not outlive this test on the controller's bus.
        NewsfeedController.eventBus().removeListener(listener)
    }

    /** Progress saved by the screen comes back from the nested bundle; without a poll the view is told so. */
    @Test
    fun restoresProgressAndReportsAMissingPoll() {
        val presenter = NewsfeedFeedbackPollPresenter(view)
        presenter.onCreate(Bundle().apply { putParcelable(NavigatorKeys.PAYLOAD, poll) })
        // The saved position sits in a nested bundle under "feedback_poll_state"; position 1 is
        // the second question, counting from 0.
        presenter.onRestoreState(Bundle().apply { putBundle("feedback_poll_state", Bundle().apply { putInt("current_position", 1) }) })
        presenter.onViewCreated()
        assertTrue(events.contains("question Q2"))

        val empty = NewsfeedFeedbackPollPresenter(view)
        // With no arguments at all, the presenter counts as finished, and onViewCreated reports
        // the poll as missing instead of showing a question.
        empty.onCreate(null)
        empty.onViewCreated()
        assertTrue(empty.isFinished())
        assertEquals("missing", events.last())
    }
}
