/*
 * Shows a podcast description that starts collapsed and animates open when the expand span inside
 * its text is tapped. bindText resets the container to wrap content, picks the full or collapsed
 * text from the expanded flag, stores the full text in the view's tag and wires the first
 * ExpandTextSpan of the shown text to expandClickListener. That listener pins the container at its
 * current height, swaps in the full text, measures it and animates the container's height up to
 * the new size. It then sets expanded, so later binds show the full text at once.
 */
package com.vk.music.podcasts.page.g

import android.animation.ValueAnimator
import android.text.Spannable
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import com.vk.common.links.ParsedText
import com.vk.core.view.links.LinkedTextView
import com.vk.extensions.findView
import com.vk.extensions.visible
import com.vk.medianative.R
import com.vtosters.lite.ExpandTextSpan

class PodcastDescriptionHolder(
    group: ViewGroup,
) : PodcastPageRecyclerHolder<ParsedText>(2131559309, group) {

    private val container = itemView.findView<ViewGroup>(R.id.container)
    private val descriptionView = itemView.findView<LinkedTextView>(R.id.description)
    private var expanded = false

    // The full text is kept in the view's tag until the user expands the description.
    private fun LinkedTextView.readTagText() = tag as? CharSequence

    private fun LinkedTextView.setTagText(text: CharSequence?) {
        tag = text
    }

    /**
     * Does nothing when the tag holds no CharSequence, so a tap before any bind has no effect.
     */
    private val expandClickListener = View.OnClickListener {
        descriptionView.readTagText()?.let { text ->
            var baseHeight = descriptionView.height
            // The container is pinned at the old height before the text changes, so it doesn't
            // jump straight to full size before the animation starts.
            container.layoutParams?.let {
                it.height = baseHeight
            }
            descriptionView.text = text
            // The width is capped at the container width and the height is unbounded, so
            // measuredHeight is the full text's natural height and becomes the animation's end
            // value.
            descriptionView.measure(
                MeasureSpec.makeMeasureSpec(
                    container.width,
                    MeasureSpec.AT_MOST
                ), MeasureSpec.makeMeasureSpec(
                    0,
                    MeasureSpec.UNSPECIFIED
                )
            )
            val animator = ValueAnimator.ofInt(baseHeight, descriptionView.measuredHeight)
            animator.addUpdateListener {
                // Each frame writes the interpolated pixel height into the container's layout
                // params and asks for a new layout.
                container.layoutParams?.height =
                    it.animatedValue as Int
                container.requestLayout()
            }
            animator.duration = 250
            animator.start()
            // Nothing in this class sets this flag back to false.
            expanded = true
        }
    }

    fun bindText(text: ParsedText) {
        // An earlier expand animation leaves a fixed pixel height in the layout params, so it is
        // reset before new text is shown.
        container.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        val textToShow = if (expanded) {
            text.fullText
        } else {
            text.collapsedText
        }
        descriptionView.text = textToShow
        descriptionView.contentDescription = text.contentDescription
        // The tag always gets the full text, even when that text is already shown.
        descriptionView.setTagText(text.fullText)
        descriptionView.visible = true

        (textToShow as? Spannable)
            ?.getSpans(0, textToShow.length, ExpandTextSpan::class.java)
            ?.firstOrNull()?.let {
                // Only the first ExpandTextSpan gets the listener; non-Spannable text or text
                // without such a span has no expand control.
                it.setOnClickListener(expandClickListener)
            }
    }

    override fun bind(item: ParsedText) {
        bindText(item)
    }
}
