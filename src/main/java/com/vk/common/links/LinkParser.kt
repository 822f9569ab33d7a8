/*
 * Builds spannable text in steps. parse turns mentions into their names with a page link, then
 * marks web addresses. parseLinks adds seek spans on time codes over that result, and collapse
 * cuts the finished text to a preview. Each step works on the text that the step before it left.
 */
package com.vk.common.links

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View
import com.vk.core.util.AppContextHolder
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.newsfeed.AwayLink
import com.vtosters.lite.ExpandTextSpan
import com.vtosters.lite.LinkParserParams
import com.vtosters.lite.LinkSpan
import com.vtosters.lite.R

/**
 * Makes the links of a text tappable (a web address opens through [LinkProcessor]) and cuts long
 * texts to a preview that ends in "Show more" ([ExpandTextSpan]).
 */
object LinkParser {

    /** Longer texts are cut to about this many characters ... */
    private const val COLLAPSE_LENGTH = 280

    /** ... or this many lines. */
    private const val COLLAPSE_LINES = 7

    /**
     * Matches "[id1|Name]" or "[club1|Name]"; group 1 is the page and group 2 the shown name,
     * which can hold no bracket or bar.
     */
    private val MENTION = Regex("\\[((?:id|club)\\d+)\\|([^\\]\\[|]+)]")

    /**
     * Matches "12:30" (minutes and seconds) or "1:02:03" (group 1 as hours), and only when no
     * digit or colon touches it, so "1:2:3:4" gives nothing.
     */
    private val TIME_CODE = Regex("(?<![\\d:])(?:(\\d{1,2}):)?(\\d{1,2}):(\\d{2})(?![\\d:])")

    @JvmStatic
    fun parse(text: CharSequence?): CharSequence = parse(text, 0)

    @JvmStatic
    fun parse(text: CharSequence?, @Suppress("UNUSED_PARAMETER") flags: Int): CharSequence {
        val result = SpannableStringBuilder(text ?: "")
        // A mention ("[id102|Oleg]") shows its name, a link to the page it names.
        MENTION.findAll(result.toString()).toList().asReversed().forEach {
            val url = "https://vk.com/" + it.groupValues[1]
            result.replace(it.range.first, it.range.last + 1, it.groupValues[2])
            // The span covers just the inserted name, from the mention's start to that start plus
            // the name's length.
            result.setSpan(LinkSpan(object : ClickableLinkSpan.ClickableLinkSpanListener {
                override fun onClick(link: AwayLink) = LinkProcessor.openLink(AppContextHolder.context, url)
            }, url), it.range.first, it.range.first + it.groupValues[2].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val matcher = Patterns.WEB_URL.matcher(result)
        while (matcher.find()) {
            val url = matcher.group()
            // Only matches that contain a dot become links.
            if (!url.contains('.')) continue
            val target = if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
            result.setSpan(UrlSpan(target), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }

    @JvmStatic
    fun parseLinks(text: CharSequence?): CharSequence = parse(text)

    /** [parse], and with a [LinkParserParams.timeCodeClickListener] the time codes within its duration ("12:30") seek there. */
    @JvmStatic
    fun parseLinks(text: CharSequence?, params: LinkParserParams?): CharSequence {
        // The cast holds because parse always returns a SpannableStringBuilder.
        val result = parse(text, params?.flags ?: 0) as SpannableStringBuilder
        // Without a listener, time codes stay plain text.
        val listener = params?.timeCodeClickListener ?: return result
        TIME_CODE.findAll(result).forEach {
            val (h, m, s) = it.destructured
            // E.g. "1:02:03" gives 3600 + 120 + 3 = 3723 seconds; without hours, h is empty and
            // counts as 0.
            val seconds = (h.toIntOrNull() ?: 0) * 3600 + m.toInt() * 60 + s.toInt()
            // Seconds of 60 or more do not make a time code. A duration of 0 or less sets no upper
            // limit; e.g. "10:00" with a 300-second duration stays plain.
            if (s.toInt() < 60 && (params.duration <= 0 || seconds <= params.duration)) {
                result.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = listener.onTimeCodeClick(seconds)
                }, it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return result
    }

    /**
     * A text of more than [COLLAPSE_LENGTH] characters or [COLLAPSE_LINES] lines cut at a word's
     * end, with "…" and, when [expandable], "Show more"; a shorter text as it is.
     */
    @JvmStatic
    fun collapse(text: CharSequence, expandable: Boolean): CharSequence {
        var end = text.length
        var lines = 0
        for (i in text.indices) {
            // Stops at the seventh line break, so the preview keeps at most the seven lines before
            // it.
            if (text[i] == '\n' && ++lines >= COLLAPSE_LINES) {
                end = i
                break
            }
        }
        // The character limit applies too, and the earlier cut wins.
        if (end > COLLAPSE_LENGTH) end = COLLAPSE_LENGTH
        // Text within both limits comes back as given, with no ellipsis.
        if (end >= text.length) return text
        val space = TextUtils.lastIndexOf(text, ' ', end)
        // Cuts back to the last space only when that space lies past half the cut, so one long
        // word does not shrink the preview to a stub; e.g. with end 280, a space at 100 is ignored
        // and the cut stays at 280.
        if (space > end / 2) end = space
        val result = SpannableStringBuilder(text.subSequence(0, end)).append("…")
        if (expandable) {
            val more = AppContextHolder.context.getString(R.string.expand_text)
            result.append(' ')
            val start = result.length
            result.append(more)
            result.setSpan(ExpandTextSpan(), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }

    private class UrlSpan(private val url: String) : ClickableLinkSpan(null, AwayLink(url)) {
        /**
         * Opens with the context of the tapped widget.
         */
        override fun onClick(widget: View) = LinkProcessor.openLink(widget.context, url)
    }
}
