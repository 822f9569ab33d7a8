/*
 * Extends the text inline comment with an accent-coloured line describing all of the comment's
 * attachments, placed under the text the view holds after the parent bind.
 */
package com.vk.newsfeed.holders.c1

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.setVisible
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AttachmentUtils

class ComplexInlineCommentHolder(group: ViewGroup) : TextInlineCommentHolder(group) {

    /**
     * Cleared on every bind and then set as the view's text.
     */
    private val stringBuilder = SpannableStringBuilder()

    override fun bind(post: Post) {
        super.bind(post)
        val activity = (post.activity as? CommentsActivity) ?: return
        // Without a comments activity or a comment at commentIndex, the text left by the parent
        // bind stays.
        val comment = activity.comments?.getOrNull(commentIndex) ?: return
        with(stringBuilder) {
            clear()
            val text = textView?.text
            if (text.isNullOrEmpty().not()) {
                appendln(textView?.text)
            }
            val start = length
            // A null or empty attachment list adds nothing, so the span set next covers zero
            // characters.
            if (comment.attachments.orEmpty().isNotEmpty()) {
                append(AttachmentUtils.getDescription(comment.attachments))
            }
            setSpan(accentColorSpan, start, length, 0)
        }
        textView?.text = stringBuilder
        textView?.setVisible(true)
    }

    companion object {
        private val accentColor = VKThemeHelper.resolveColor(R.attr.accent)
        private val accentColorSpan = ForegroundColorSpan(accentColor)
    }
}
