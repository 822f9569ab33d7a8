/*
 * Renders a post's text either collapsed with an expand link or in full, and animates the
 * container's height when the user expands it. bind takes the selectable and collapsed flags from
 * a TextPostDisplayItem before the base binding. onBind picks the collapsed or full text, adds
 * podcast time-code links when a podcast is attached, wires the expand span, then sets size and
 * typeface. Expanding updates the local flag, the display item and the post's text state so later
 * binds show the full text, and it reports an expand interaction.
 */
package com.vk.newsfeed.holders

import android.animation.ValueAnimator
import android.text.Spannable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.vk.common.listeners.PodcastTimeCodeClickListener
import com.vk.common.links.LinkParser
import com.vk.core.ui.Font
import com.vk.core.view.links.ClickableLinkSpan.ClickableLinkSpanListener
import com.vk.core.view.links.LinkedTextView
import com.vk.dto.newsfeed.AwayLink
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.dpToPx
import com.vk.extensions.findView
import com.vk.fave.FaveConverter
import com.vk.fave.FaveReporter
import com.vk.medianative.R
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.h0.TextPostDisplayItem
import com.vtosters.lite.ExpandTextSpan
import com.vtosters.lite.LinkParserParams
import com.vtosters.lite.attachments.PodcastAttachment
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.ui.posts.PostDisplayItem

class TextHolder(parent: ViewGroup) : BaseNewsEntryHolder<Post>(2131559398, parent), ClickableLinkSpanListener {

    private val container: ViewGroup = itemView.findView(R.id.container)
    private val textView: LinkedTextView = itemView.findView(2131364432)
    /**
     * The full text last applied. onBind compares against it so that two posts with the same shown
     * text but different full text still refresh the descriptions.
     */
    private var lastText: CharSequence? = null
    private var selectable: Boolean = false
    /**
     * Starts as true; only a bind with a TextPostDisplayItem or the expand click changes it.
     */
    private var collapsed = true

    private var textItem: TextPostDisplayItem? = null

    /**
     * Shared by every parse in this holder; attachTimeCodes points it at the current track before
     * each parse.
     */
    private val timeCodeListener = PodcastTimeCodeClickListener(parent.context, Music.Dependencies.playerModelFactory.createPlayerModel())

    /**
     * Reused across binds, with the duration reset by attachTimeCodes for each podcast.
     */
    private val linkParams = LinkParserParams().apply {
        setTimeCodeClickListener(timeCodeListener)
        setFlags(128)
    }

    init {
        textView.setCanShowMessageOptions(true)
    }

    /**
     * Pins the container at the current text height, swaps in the full text and measures it at the
     * container's width with unlimited height. It then animates the container from the old height
     * to the measured one over 250 ms, for example from 120 px to 480 px.
     */
    private val expandClickListener = View.OnClickListener {
        val curr = item
        if (curr != null) {
            val startHeight = textView.height
            // Fixing the height before the longer text is set keeps the row from jumping straight
            // to full size.
            container.layoutParams?.height = startHeight
            textView.text = attachTimeCodes(curr.parsedText.fullText, curr)
            textView.measure(View.MeasureSpec.makeMeasureSpec(container.width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val valueAnimator = ValueAnimator.ofInt(startHeight, textView.measuredHeight).apply {
                addUpdateListener {
                    container.layoutParams?.height = it.animatedValue as Int
                    container.requestLayout()
                }
                duration = 250
            }
            valueAnimator.start()

            collapsed = false
            textItem?.setCollapsed(false)
            curr.textState.setCollapsed(false)
            postInteract?.report(PostInteract.Type.expand)
        }
    }

    /**
     * Only the first PodcastAttachment is used, and without one the text is returned unchanged.
     * The track and duration are set before parsing so that time codes resolve against that track.
     */
    private fun attachTimeCodes(text: CharSequence, post: Post): CharSequence {
        val attach = post.attachments.firstOrNull { it is PodcastAttachment }
        return if (attach is PodcastAttachment) {
            val musicPlaybackLaunchContext = MusicPlaybackLaunchContext.fromSource(ref).withFlags(128)
            timeCodeListener.setTrack(attach.track, musicPlaybackLaunchContext)
            linkParams.setDuration(attach.track.duration)
            LinkParser.parseLinks(text, linkParams)
        } else {
            text
        }
    }

    override fun onClick(url: AwayLink) {
        val target = url.url

        // Link clicks are reported to FaveReporter only when the holder's ref is "fave" and the
        // link has a URL.
        if (ref == "fave" && target != null)
            FaveReporter.reportLinkClick(entry, FaveConverter.fromLink(target, null, false))
    }

    override fun bind(item: PostDisplayItem) {
        // Other item types leave the flags from the previous bind in place.
        if (item is TextPostDisplayItem) {
            textItem = item
            selectable = item.isSelectable()
            collapsed = item.isCollapsed()
        }

        super.bind(item)
    }

    override fun onBind(post: Post) {
        // Clears any fixed height left by an earlier expand animation, since the view may be
        // reused for another post.
        container.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val text = if (collapsed) {
            post.parsedText.collapsedText
        } else {
            post.parsedText.fullText
        }

        val result = attachTimeCodes(text, post)
        if (result is Spannable) {
            // An ExpandTextSpan means the shown text is truncated, so its click is wired to expand
            // and the post's text state is marked collapsed.
            val expandSpans = result.getSpans(0, result.length, ExpandTextSpan::class.java)
            val span = expandSpans?.firstOrNull()
            span?.setOnClickListener(expandClickListener)
            if (span != null) {
                post.textState.setCollapsed(true)
            }
        }

        // Текст обновляется, только если он изменился
        if (!TextUtils.equals(result, textView.text) || !TextUtils.equals(lastText, post.parsedText.fullText)) {
            lastText = post.parsedText.fullText
            textView.text = result
            textView.contentDescription = post.parsedText.contentDescription
            container.contentDescription = post.parsedText.contentDescription
        }

        textView.setTextIsSelectable(selectable)


        // TextUtils.equals compares characters only, so the large style applies only when the post
        // allows it and the full text is shown. With textSizeOffset 2, large text is 24 sp and
        // normal text 17 sp.
        if (post.canShowLargeText() && TextUtils.equals(post.parsedText.fullText, result)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (NewsfeedController.textSizeOffset + 22).toFloat())
            textView.setLineSpacing(resources.dpToPx(2f).toFloat(), 1f)
            textView.setTypeface(Font.largeTextTypeface())
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (NewsfeedController.textSizeOffset + 15).toFloat())
            textView.setLineSpacing(resources.dpToPx(4f).toFloat(), 1f)
            textView.setTypeface(Font.textTypeface())
        }
    }

    companion object {
    }
}
