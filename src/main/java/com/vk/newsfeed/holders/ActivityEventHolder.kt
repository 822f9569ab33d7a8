/*
 * Shows an event activity attached to a post: its time, subtitle, text, a strip of overlapping
 * images, and either an action button or a subscribe control. Taps on the action or subscribe view
 * go through SubscribeHelper, whose two callbacks rewrite activity.memberStatus, swap the
 * visibility of those two controls and log analytics. A tap on the rest of the row opens the
 * owner's profile. Every click path reads item with !!, so it relies on an item being set.
 */
package com.vk.newsfeed.holders

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.subscribe.SubscribeHelper
import com.vk.core.util.Screen
import com.vk.core.util.TimeUtils
import com.vk.core.util.ToastUtils
import com.vk.core.view.PhotoStripView
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.activities.EventActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.extensions.shouldIgnoreClick
import com.vk.medianative.R
import com.vk.newsfeed.PostsAnalytics
import com.vk.profile.ui.BaseProfileFragment
import com.vtosters.lite.data.PostInteract
import me.grishka.appkit.utils.V

class ActivityEventHolder(group: ViewGroup) : BaseNewsEntryHolder<Post>(R.layout.activity_event_holder, group), View.OnClickListener {

    private val photoStrip: PhotoStripView

    private val textView: TextView

    private val timeView: TextView

    private val subtitleView: TextView

    private val actionView: TextView

    private val subscribeView: View

    init {
        photoStrip = itemView.findView(R.id.photo_strip) as PhotoStripView
        textView = itemView.findView(R.id.text) as TextView

        timeView = itemView.findView(R.id.time) as TextView
        subtitleView = itemView.findView(R.id.subtitle) as TextView
        actionView = itemView.findView(R.id.action) as TextView

        subscribeView = itemView.findView(R.id.subscribe)

        // Padding and overlap are set once here, not on each bind.
        photoStrip.setPadding(Screen.dp(2.0f))
        photoStrip.setOverlapOffset(0.85f)

        // All three views share onClick, which tells them apart by view identity.
        itemView.setOnClickListener(this)
        actionView.setOnClickListener(this)
        subscribeView.setOnClickListener(this)
    }

    @SuppressLint("SwitchIntDef")
    private fun toggleSubscription(activity: EventActivity) {
        // trackCode is null unless the item implements Likable.
        val trackCode = (item as? Likable)?.trackCode

        // This snapshot is taken before the toggle, and both callbacks branch on it rather than on
        // the live field.
        val memberStatus = activity.memberStatus

        SubscribeHelper.toggleSubscription(subscribeView,
            item!!.ownerId,
            memberStatus,
            activity.isClosed,
            ref,
            trackCode,
            {
                // The status moves from the snapshot: a prior 1 becomes 2, while a prior 0 or 2
                // becomes 1.
                val status = if (memberStatus != 0 && memberStatus != 2) 2 else 1
                activity.memberStatus = status

                // The toast appears only when the prior status was not 0.
                if (memberStatus != 0) {
                    ToastUtils.showToast(R.string.event_subscribed)
                }

                val post = item
                // The controls are swapped only when the post owner equals the negated id passed
                // to the callback, so a row already rebound to another post is left alone.
                if (post != null && post.ownerId == -it) {
                    V.setVisibilityAnimated(actionView, View.GONE)
                    V.setVisibilityAnimated(subscribeView, View.VISIBLE)
                }
                PostsAnalytics.logSubscription(item!!.ownerId, item!!.postId, trackCode, "activity", true)
            },
            {
                // The second callback resets the status to 0 and shows the action button again.
                activity.memberStatus = 0

                val post = item
                if (post != null && post.ownerId == -it) {
                    V.setVisibilityAnimated(actionView, View.VISIBLE)
                    V.setVisibilityAnimated(subscribeView, View.GONE)
                }
                PostsAnalytics.logSubscription(item!!.ownerId, item!!.postId, trackCode, "activity", true)
            })
    }

    private fun openGroupProfile() {
        // The profile opens for the post's owner with the holder's ref and trackCode, and
        // open_group is tracked only when postInteract is non-null.
        val builder = BaseProfileFragment.ProfileNavigator(item!!.ownerId)
        builder.setRef(ref)
        builder.setTrackCode(trackCode)
        builder.open(parent.context)

        postInteract?.track(PostInteract.Type.open_group)
    }

    override fun bind(item: Post) {
        val activity = item.activity as? EventActivity ?: return

        // A time of zero or less shows empty text instead of a formatted time.
        val time = if (activity.getTime() > 0) TimeUtils.formatTime(activity.getTime()) else ""
        timeView.text = time
        subtitleView.text = activity.subtitle

        photoStrip.setCount(activity.images.size)
        photoStrip.setImages(activity.images)

        // The strip is hidden when there are no images but still receives the empty list.
        photoStrip.setVisible(!activity.images.isEmpty())

        textView.text = activity.getText()

        // Inside with, this is isSubscribable. The subscribe control shows when it is true, and
        // the action button only when it is false and the event is open, so a closed event that
        // can't be subscribed to shows neither.
        with(activity.isSubscribable) {
            actionView.text = activity.actionText

            actionView.setVisible(!this && !activity.isClosed)
            subscribeView.setVisible(this)
        }
    }

    override fun onClick(v: View) {
        // Clicks that shouldIgnoreClick rejects are dropped before any view check.
        if (shouldIgnoreClick()) {
            return
        }

        item!!.activity?.let {
            when (it) {
                is EventActivity -> {
                    // The action and subscribe views both toggle the subscription, and any other
                    // source, the row itself, opens the profile.
                    if (v == actionView || v == subscribeView) {
                        toggleSubscription(it)
                    } else {
                        openGroupProfile()
                    }
                }
                else -> run {}
            }
        }
    }

}
