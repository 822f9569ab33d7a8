/*
 * A single method that receives a poll to send as the viewer's vote.
 */
package com.vk.polls.controllers

import com.vk.dto.polls.Poll

/** Takes a vote a poll view gives: [poll] as it stands with the viewer's answers (Poll.answerIds). */
interface PollVoteController {
    fun vote(poll: Poll)
}
