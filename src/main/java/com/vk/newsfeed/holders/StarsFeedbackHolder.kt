/*
 * Presents a star-rating feedback prompt attached to a post and reports the user's choice to the
 * server. bind keeps the display item so its position can go with each request, and onBind
 * prepares the rating bar from the post's feedback. Hiding the prompt or picking a rating both end
 * with the feedback marked hidden and the same newsfeed bus event fired with the post.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.vk.api.newsfeed.NewsfeedHideFeedback
import com.vk.api.newsfeed.NewsfeedSendFeedback
import com.vk.core.dialogs.snackbar.VkSnackbar
import com.vk.core.extensions.subscribeSilently
import com.vk.core.util.ThreadUtils
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.isClickLocked
import com.vk.metrics.eventtracking.VkTracker
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.medianative.R
import com.vtosters.lite.ui.posts.PostDisplayItem

class StarsFeedbackHolder(parent: ViewGroup) : BaseNewsEntryHolder<Post>(R.layout.item_stars_feedback, parent), View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val ratingBar: RatingBar = itemView.findViewById(R.id.vote)
    private val hideButton: View = itemView.findViewById(R.id.hide)

    init {
        ratingBar.onRatingBarChangeListener = this
        hideButton.setOnClickListener(this)
    }

    /**
     * This is read only for its position in the hide and send requests; 0 is sent when none has
     * been bound.
     */
    private var displayItem: PostDisplayItem? = null

    private val post: Post
        get() = item as Post

    override fun bind(obj: PostDisplayItem) {
        displayItem = obj
        super.bind(obj)
    }

    override fun onBind(post: Post) {
        val feedback = post.feedback
        if (feedback != null) {
            // The bar is reset on every bind to an editable, zero-rated state with whole-star
            // steps, because a recycled holder may still be locked as an indicator from an earlier
            // rating.
            ratingBar.setIsIndicator(false)
            ratingBar.numStars = feedback.starsCount
            ratingBar.stepSize = 1.0f
            ratingBar.rating = 0f
            titleView.text = feedback.title
        }
    }

    override fun onClick(v: View) {
        if (isClickLocked()) return
        if (v === hideButton) {
            onHideClick()
        }
    }

    private fun onHideClick() {
        // Before any bind the item is null and the hide is ignored.
        val post = item ?: return

        // The request's result is not used here, and the feedback is hidden locally whatever the
        // request's outcome.
        hideFeedback(post)

        val feedback = post.feedback
        feedback?.setHidden(true)
        postFeedbackEvent()
    }

    private fun hideFeedback(post: Post) {
        val request = NewsfeedHideFeedback(post.ownerId, post.postId, post.trackCode, displayItem?.position ?: 0)
        request.prepare()
        request.toObservable().subscribeSilently()
    }

    private fun postFeedbackEvent() {
        NewsfeedController.eventBus().fire(128, item)
    }

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        // Programmatic changes, such as the reset to 0 in onBind, are ignored, so only user input
        // is sent.
        if (!fromUser) return
        isClickLocked()
        // Locking the bar as an indicator stops further input while the delayed send is pending.
        ratingBar?.setIsIndicator(true)
        // The post and its feedback are read again when the delayed block runs, after 160, and
        // nothing is sent if the feedback is gone by then. With a step size of 1 the rating is
        // whole, so 3.0f is sent as 3.
        ThreadUtils.postDelayed({
            val post = post
            val feedback = post.feedback ?: return@postDelayed
            sendFeedback(post, feedback, rating.toInt()) },
            160)
    }

    private fun sendFeedback(post: Post, feedback: Post.Feedback, rating: Int) {
        val request = NewsfeedSendFeedback(post.ownerId, post.postId, post.trackCode, displayItem?.position
                ?: 0, rating, feedback.starsCount)
        request.prepare()
        // The error path also hides the prompt and fires the event, so the prompt goes away
        // whether or not the server took the vote; the exception is only logged.
        request.toObservable().subscribe({ _ ->
            onFeedbackSent(feedback)
        }, { e ->
            onFeedbackSent(feedback)
            VkTracker.logException(e)
        })
    }

    private fun onFeedbackSent(feedback: Post.Feedback) {
        feedback.setHidden(true)
        postFeedbackEvent()
        // A snackbar is shown only when the feedback carries completion text.
        val completionText = feedback.completionText ?: return
        showSnackbar(completionText)
    }

    private fun showSnackbar(s: String) {
        with(VkSnackbar.Builder(parent.context)) {
            setIcon(R.drawable.msg_recomend)
            setText(s)
            show()
        }
    }
}
