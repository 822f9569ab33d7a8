/*
 * Lays out a poll as a question, answer rows and a vote count stacked vertically over a rounded
 * coloured ground, and rebuilds the rows on every bind. Rows take taps only while results are
 * hidden. A tap checks the interactive flag and the callback, passes the poll with the vote to the
 * callback's vote controller, then binds that poll again. colorFilter tints the whole view through
 * a hardware layer, and setInteractive enables or disables the current rows without a rebind.
 */
package com.vk.polls.ui.views

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.polls.Poll
import com.vk.polls.controllers.PollVoteController
import java.util.Locale

/**
 * A poll: its question, its answers and how many voted. Before the viewer votes, a tap on an
 * answer votes for it (through the callback's vote controller) and the poll shows as voted at
 * once: each answer with its share of the votes, the viewer's own marked.
 */
open class AbstractPollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /** What a poll view asks of its host. */
    interface PollViewCallback {
        /**
         * Asked on each tap that votes; its controller receives the poll with the viewer's
         * answers.
         */
        fun getVoteController(): PollVoteController
        fun openPoll(poll: Poll, source: String)
        /**
         * Checked on each tap; false drops the tap with nothing sent and the poll unchanged.
         */
        fun canVote(): Boolean
        fun attachPoll(poll: Poll)
        fun showPollDetails(poll: Poll)
        fun showPoll(poll: Poll)
        fun showVoters(userId: Int)
    }

    private val questionView = TextView(context)
    private val answersView = LinearLayout(context)
    private val votesView = TextView(context)
    private val backgroundDrawable = GradientDrawable()

    /**
     * With no callback set, taps on answers do nothing.
     */
    private var callback: PollViewCallback? = null
    private var ref: String? = null
    private var interactive = true
    /**
     * The poll last bound; a tap votes on this one.
     */
    private var poll: Poll? = null

    /** Where the poll is voted from (a message: "local_message" with the dialog's and message's ids). */
    var voteContext: String? = null

    /** Drawn over the whole poll (a selected message's mask); none with null. */
    var colorFilter: ColorFilter? = null
        set(value) {
            field = value
            // The Paint's filter is applied as the offscreen layer is drawn to the screen, so it
            // tints the poll and all its rows; null goes back to no layer.
            setLayerType(if (value != null) LAYER_TYPE_HARDWARE else LAYER_TYPE_NONE, value?.let { Paint().apply { colorFilter = it } })
        }

    init {
        orientation = VERTICAL
        val padding = dp(12)
        setPadding(padding, padding, padding, padding)
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        answersView.orientation = VERTICAL
        votesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        // The order of these calls fixes the order on screen: question, then answers, then votes.
        addView(questionView)
        addView(answersView)
        addView(votesView)
        // The same drawable is kept, so bind's colour and setCornerRadius's radius change it in
        // place.
        background = backgroundDrawable
    }

    fun setPollViewCallback(callback: PollViewCallback?) {
        this.callback = callback
    }

    /** The screen the poll is shown on, handed on when the poll is opened. */
    fun setRef(ref: String?) {
        this.ref = ref
    }

    fun setCornerRadius(radius: Int) {
        backgroundDrawable.cornerRadius = radius.toFloat()
        invalidate()
    }

    /** A poll that is not interactive takes no votes (its message is selected). */
    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
        // Reaches only the rows already built; rows built later take the flag in bind.
        for (i in 0 until answersView.childCount) answersView.getChildAt(i).isEnabled = interactive
    }

    fun bind(poll: Poll) {
        this.poll = poll
        questionView.text = poll.question
        // A poll without a background gets colour 0, which is fully transparent.
        backgroundDrawable.setColor(poll.background?.color ?: 0)
        answersView.removeAllViews()
        // Once this holds, rows show shares and take no taps, so a vote is offered only on an
        // open, unvoted poll the viewer may vote on.
        val showResults = poll.isVoted() || poll.isClosed || !poll.canVote
        for (answer in poll.answers) {
            val row = TextView(context)
            row.setPadding(0, dp(8), 0, dp(8))
            row.text = if (showResults) {
                val mark = if (answer.id in poll.answerIds) "✓ " else ""
                // An answer "Yes" with rate 62.6 that the viewer chose reads "✓ Yes · 63%";
                // Locale.US keeps the digits the same on every device.
                String.format(Locale.US, "%s%s · %d%%", mark, answer.text, Math.round(answer.rate))
            } else {
                answer.text
            }
            // A disabled row takes no click, so a non-interactive poll ignores taps even when a
            // listener is set.
            row.isEnabled = interactive
            // Each tap votes for that one answer alone.
            if (!showResults) row.setOnClickListener { vote(listOf(answer.id)) }
            answersView.addView(row)
        }
        // The count chooses the plural form and is also the number put in the text.
        votesView.text = resources.getQuantityString(com.vk.im.ui.R.plurals.vkim_poll_votes, poll.votes, poll.votes)
    }

    private fun vote(answerIds: List<Int>) {
        val poll = poll ?: return
        val callback = callback ?: return
        // A tap is dropped, not queued, when the poll is not interactive or the host refuses.
        if (!interactive || !callback.canVote()) return
        val voted = poll.withVote(answerIds)
        callback.getVoteController().vote(voted)
        // The controller gets the poll first, then the view redraws from the same object, so what
        // shows matches what was sent.
        bind(voted)
    }

    /**
     * Truncates: 12dp at density 2.625 is 31.5 and gives 31 pixels.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
