/*
 * Builds the text of an inline comment that carries audio: the text the view holds after the
 * parent bind stays as a first line, and below it an accent-coloured part names the audio. With
 * several audio attachments that part is the shared attachment description. Otherwise it is the
 * first attachment's track, shown as artist – title, artist alone, title alone, or a generic audio
 * label.
 */
package com.vk.newsfeed.holders.c1

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.setVisible
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AttachmentUtils
import com.vtosters.lite.attachments.AudioAttachment

abstract class AudioInlineCommentHolder(
    @LayoutRes layoutRes: Int,
    group: ViewGroup
) : InlineCommentHolder(layoutRes, group) {

    /**
     * Reused across binds: it is cleared each time and then set as the view's text.
     */
    private val stringBuilder = SpannableStringBuilder()

    override fun bind(post: Post) {
        super.bind(post)
        // Without a comments activity or an attachment list at commentIndex, the view keeps the
        // text left by the parent bind.
        val activity = (post.activity as? CommentsActivity) ?: return
        val attachments = activity.comments?.getOrNull(commentIndex)?.attachments ?: return
        // Only the first attachment is checked, so if it is not audio, musicTrack is null and a
        // single-audio comment falls through to the generic label.
        val audioAttachment = attachments.firstOrNull() as? AudioAttachment
        val musicTrack = audioAttachment?.musicTrack
        with(stringBuilder) {
            clear()
            val text = textView?.text
            if (text.isNullOrEmpty().not()) {
                append(textView?.text).appendln()
            }
            val start = length
            val audioCount = attachments.count { it is AudioAttachment }
            // Two or more audio attachments are summarised together by AttachmentUtils instead of
            // being named track by track.
            if (audioCount > 1) {
                append(AttachmentUtils.getDescription(attachments))
            } else {
                if (musicTrack?.artist.isNullOrEmpty().not()) {
                    append(musicTrack?.artist)
                    if (musicTrack?.title.isNullOrEmpty().not()) {
                        append(" – ").append(musicTrack?.title)
                    }
                } else if (musicTrack?.title.isNullOrEmpty().not()) {
                    append(musicTrack?.title)
                } else {
                    append(getString(R.string.audio))
                }
            }
            // E.g. text "Nice" with artist "A" and title "B" gives "Nice\nA – B"; start is 5 and
            // the span covers 5 to 10, leaving the original text uncoloured.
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
