/*
 * Shows the top-of-feed stories hint, pointed at the stories adapter's item holder, after the
 * adapter's animation finishes. Each nested check must pass first: the response has items, the
 * count is positive, storiesHintPosition is -1, the hint manager allows the key, and no anchor is
 * set.
 */
package com.vk.newsfeed

import android.graphics.Rect
import android.view.View
import com.vk.dto.stories.model.GetStoriesResponse
import com.vk.hints.HintsManager

/**
 * Runnable for posting stories hint
 */

internal class StoriesHintRunnable(
        private val fragment: NewsfeedFragment,
        private val response: GetStoriesResponse,
        private val storiesCount: Int
) : Runnable {

    override fun run() {
        if (response.items != null) {
            if (storiesCount > 0) {
                if (fragment.storiesHintPosition == -1) {
                    if (HintsManager.HintDisplay.shouldShow("feed:stories_top")) {
                        if (fragment.storiesHintAnchor == null) {
                            fragment.storiesAdapter?.let { adapter ->
                                adapter.doAfterAnimation {
                                    // The adapter, holder and activity are fetched again inside
                                    // the callback, and any null among them skips the hint.
                                    fragment.storiesAdapter?.getItemHolder()?.let { holder ->
                                        fragment.activity?.let { activity ->
                                            val hintBound = Rect()
                                            holder.itemView.getGlobalVisibleRect(hintBound)
                                            val builder = HintsManager.HintBuilder("feed:stories_top", hintBound)
                                            // Tapping the hint clicks the holder, as a tap on the
                                            // item would.
                                            builder.setClickListener(View.OnClickListener { holder.performClick() })
                                            fragment.showHint(builder.show(activity))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
