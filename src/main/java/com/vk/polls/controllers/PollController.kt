/*
 * Sends a poll's chosen answers with PollsAddVote and reports back only a vote the server
 * accepted.
 */
package com.vk.polls.controllers

import com.vk.api.polls.PollsAddVote
import com.vk.dto.polls.Poll
import io.reactivex.Observable

/** Sends the viewer's votes to the server. */
object PollController {

    /**
     * Sends the answers of [poll] (its answerIds, the viewer's choice) as the viewer's vote; the
     * view shows the poll as voted meanwhile. The request runs off the main thread; a failed one is
     * dropped (the next load of the poll shows what the server counted). Once the server has
     * counted the vote, [onVoted] gets the voted poll (the chat puts it in place of its stored copies).
     */
    @JvmStatic
    @JvmOverloads
    fun handleVote(poll: Poll, onVoted: (Poll) -> Unit = {}) {
        // The response is a Boolean, and false means no callback. An error becomes an empty
        // stream, so the subscriber neither calls onVoted nor receives the error. onVoted gets the
        // same poll object that was sent.
        PollsAddVote(poll.ownerId, poll.id, poll.answerIds, poll.isBoard).toObservable()
            .onErrorResumeNext(Observable.empty())
            .subscribe { if (it) onVoted(poll) }
    }
}
