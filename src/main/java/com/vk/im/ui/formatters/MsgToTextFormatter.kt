/*
 * Turns chat messages into plain text. The public entry points all end in formatMessageList, and
 * formatMsg picks a path for each message. User messages go through the recursive formatContent,
 * which writes a header, then replies, body, attachments and forwards, in that order. Nested
 * messages are indented two spaces per level of depth, and formatAttach gives the text for each
 * attachment type. The helper formatters are lazily built with LazyThreadSafetyMode.NONE, so first
 * use from several threads at once is not synchronized.
 */
package com.vk.im.ui.formatters

import android.content.Context
import android.graphics.Color
import com.vk.core.formatters.FileSizeFormatter
import com.vk.core.util.DurationFormatter
import com.vk.im.engine.models.CallState
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachArtist
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachCall
import com.vk.im.engine.models.attaches.AttachDeleted
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMiniApp
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachMoneyTransfer
import com.vk.im.engine.models.attaches.AttachPlaylist
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.extensions.AttachExt
import com.vk.im.ui.R
import java.util.Locale
import kotlin.LazyThreadSafetyMode.NONE

/**
 * Форматер сообщений в текст
 *
 * Добавлены специальные отступы для обозначения древовидной нумерации
 * 2 Пробела
 */
class MsgToTextFormatter(private val context: Context) {
    /**
     * Returned in place of a null message.
     */
    private val ellipsis = "…"
    private val newline = "\n"
    /**
     * Matches both "\n" and "\r\n", so indent() re-prefixes every line whichever line break it
     * uses.
     */
    private val newlineRegex = "\\r?\\n".toRegex()
    /**
     * One nesting level; indent() repeats it once per unit of padding.
     */
    private val indent = "  "

    /**
     *  Utils
     */

    private val nameFormatter by lazy(NONE) { DisplayNameFormatter() }
    private val timeFormatter by lazy(NONE) { MsgFwdTimeFormatter(context) }
    private val msgBodyFormatter by lazy(NONE) { MsgBodyFormatter(context) }
    private val msgNestedFormatter by lazy(NONE) { MsgNestedFormatter(context) }
    private val msgAttachFormatter by lazy(NONE) { MsgAttachFormatter(context) }
    private val durationFormatter by lazy(NONE) { DurationFormatter(context) }

    /**
     * Base
     */

    private fun formatAttach(attach: Attach, author: Member, isFromUser: Boolean): String {
        // Most branches write an optional first line only when a secondary field is non-blank,
        // then the main field. A video with description "Hi" and title "Clip" gives "Hi\nClip",
        // while a blank description gives just "Clip".
        var result = when (attach) {
            // video (description + title)
            is AttachVideo -> {
                with(attach) {
                    var head = ""
                    if (description.isNotBlank()) head += "$description\n"
                    head + title
                }
            }

            // audio (title + artist)
            is AttachAudio -> {
                with(attach) { "${AttachContentFormatter.formatTitle(this)} — $artist" }
            }

            // doc (title + size)
            is AttachDoc -> {
                with(attach) {
                    // With extension "pdf" the doc reads "pdf • <size>\n<title>". A blank
                    // extension drops the "pdf • " prefix.
                    val sizeTitle = FileSizeFormatter.format(size)
                    var head = ""
                    head += if (extension.isBlank()) {
                        "$sizeTitle\n"
                    } else {
                        "$extension • $sizeTitle\n"
                    }
                    head + title
                }
            }

            // wall (text + title)
            is AttachWallReply -> {
                with(attach) {
                    var head = ""
                    if (text.isNotBlank()) head += "$text\n"
                    head + title
                }
            }

            is AttachLink -> {
                with(attach) {
                    var head = ""
                    if (linkTitle.isNotBlank()) head += "$linkTitle\n"
                    head + url
                }
            }

            // money transfer
            is AttachMoneyTransfer -> attach.comment

            // money request
            is AttachMoneyRequest -> MoneyRequestFormatter.formatRequest(context, attach.request).toString()

            // obligate playlist (artist + title)
            is AttachPlaylist -> {
                with(attach) {
                    var head = ""
                    if (artist.isNotBlank()) head += "$artist\n"
                    head + title
                }
            }

            // obligate artist (title + name)
            is AttachArtist -> {
                with(attach) {
                    var head = ""
                    if (name.isNotBlank()) head += "$name\n"
                    head + title
                }
            }

            // call
            is AttachCall -> formatCall(attach, author)

            // poll
            is AttachPoll -> attach.title

            is AttachDeleted -> msgAttachFormatter.deletedText(attach)

            is AttachMiniApp -> {
                var head = ""
                if (attach.app.title.isNotBlank()) {
                    head += attach.app.title + "\n"
                }
                head + attach.title
            }

            else -> attach.title
        }

        // Converts the chosen branch's CharSequence result into a plain String.
        return result.toString()
    }

    private fun formatCall(call: AttachCall, author: Member): String {
        // The call counts as outgoing when its initiator equals the author passed down from the
        // public call, using equals().
        val isOut = call.initiator == author
        val title = if (isOut) {
            context.getString(R.string.vkim_msg_list_call_outgoing)
        } else {
            context.getString(R.string.vkim_msg_list_call_incoming)
        }
        // Branch order matters. ERROR and DONE win for either direction, and any other state on an
        // incoming call reads as missed. Only outgoing CANCELLED or DECLINED calls get their own
        // text, and other outgoing states leave the status empty.
        val status = when {
            call.state === CallState.ERROR -> {
                context.getString(R.string.vkim_msg_list_call_error)
            }

            call.state === CallState.DONE -> {
                durationFormatter.format(call.duration)
            }

            !isOut -> {
                context.getString(R.string.vkim_msg_list_call_missed)
            }

            isOut && call.state === CallState.CANCELLED -> {
                context.getString(R.string.vkim_msg_list_call_cancelled)
            }

            isOut && call.state === CallState.DECLINED -> {
                context.getString(R.string.vkim_msg_list_call_declined)
            }

            else -> {
                ""
            }
        }
        // An empty status still leaves the trailing '\n' after the title.
        return title + '\n' + status
    }

    private fun formatContentHeader(content: WithUserContent, profiles: ProfilesSimpleInfo): String {
        val author = formatAuthor(content.from, profiles)
        // The formatted time is lowercased using the device's default locale.
        val time = formatTime(content.time).lowercase(Locale.getDefault())
        return "$author, $time"
    }

    /**
     * Used for messages that are not MsgFromUser; their text comes from msgBodyFormatter instead
     * of formatContent.
     */
    private fun formatMsgWithBody(msg: Msg, profiles: ProfilesSimpleInfo, withHeader: Boolean): String {
        val builder = StringBuilder()
        if (withHeader) {
            builder.append(formatHeader(msg, profiles)).append(newline)
        }
        // Color.BLACK is the colour argument passed to the body formatter.
        builder.append(msgBodyFormatter.format(msg, profiles, Color.BLACK))
        return builder.toString()
    }

    /**
     * Removes mention markup so that only readable text remains.
     */
    private fun stripMentions(value: String): String {
        return MentionStrip.stripMentionMarkup(value).toString()
    }

    private fun formatForwarded(content: WithUserContent): String {
        return "[" + msgNestedFormatter.typeTextOf(content, NestedMsg.Type.FWD) + "]"
    }

    private fun formatAttaches(content: WithUserContent): CharSequence {
        return msgAttachFormatter.formatAttaches(content.attachList)
    }

    private fun formatAttachList(content: WithUserContent, author: Member, isFromUser: Boolean): String {
        with(content) {
            // When every attachment is deleted, one localized string replaces the numbered list.
            if (AttachExt.isAllDeleted(attachList)) {
                return context.getString(R.string.vkim_msg_etc_deleted)
            }
            val builder = StringBuilder()
            // Items are numbered from 1, one per line, for example "1. Clip\n2. pdf •
            // <size>\n<title>". The final newline is later removed by trim in formatContent.
            attachList.forEachIndexed { index, attach ->
                builder
                    .append(index + 1)
                    .append(". ")
                    .append(formatAttach(attach, author, isFromUser))
                    .append(newline)
            }
            return builder.toString()
        }
    }

    private fun formatSingleAttach(content: WithUserContent, author: Member, isFromUser: Boolean): String {
        // first() throws on an empty list; the only caller reaches this when the list has exactly
        // one item.
        return formatAttach(content.attachList.first(), author, isFromUser)
    }

    private fun formatFromUser(msg: MsgFromUser, profiles: ProfilesSimpleInfo, author: Member, isIncoming: Boolean): String {
        // Top-level content starts at padding 0, and a header is written only when isIncoming is
        // true.
        return formatContent(msg, profiles, author, isFromUser = isIncoming, padding = 0)
    }

    private fun indent(text: String, padding: Int): String {
        // Zero or negative padding returns the text unchanged.
        if (padding < 1) return text
        val indent = indent.repeat(padding)
        return StringBuilder().apply {
            append(indent)
            // Prefixes the first line and each line after a break. With padding 1, "a\r\nb"
            // becomes "  a\n  b".
            append(text.replace(newlineRegex, "$newline$indent"))
        }.toString()
    }

    private fun formatTime(time: Long): String {
        return timeFormatter.format(time)
    }

    private fun formatAuthor(author: Member, profiles: ProfilesSimpleInfo): String {
        return nameFormatter.formatMember(author, profiles)
    }

    /**
     * Builds the same "author, time" line as formatContentHeader, but for a plain Msg.
     */
    private fun formatHeader(msg: Msg, profiles: ProfilesSimpleInfo): String {
        val author = formatAuthor(msg.from, profiles)
        val time = formatTime(msg.time).lowercase(Locale.getDefault())
        return "$author, $time"
    }

    private fun formatReplied(content: WithUserContent): String {
        return "[" + msgNestedFormatter.typeTextOf(content, NestedMsg.Type.REPLY) + "]"
    }

    /**
     * Recursive: every nested reply or forward is formatted with isFromUser = true and padding +
     * 1, so each gets its own header one level deeper. The same author is passed down, so call
     * direction in nested attachments is judged against the top-level author.
     */
    private fun formatContent(
        content: WithUserContent,
        profiles: ProfilesSimpleInfo,
        author: Member,
        isFromUser: Boolean,
        padding: Int
    ): String {
        val builder = StringBuilder()
        if (isFromUser) {
            builder.append(indent(formatContentHeader(content, profiles), padding)).append(newline)
        }
        if (content.hasReply()) {
            // The reply label sits one level deeper than the content that owns it.
            val replied = indent(formatReplied(content), padding + 1)
            builder.append(newline).append(replied).append(newline)
            // Each nested reply is followed by a blank line to separate it from what comes next.
            content.nestedList.filter { it.type == NestedMsg.Type.REPLY }.forEach {
                val repliedText = formatContent(it, profiles, author, isFromUser = true, padding = padding + 1)
                builder.append(repliedText).append(newline).append(newline)
            }
        }
        if (content.hasBody()) {
            builder.append(indent(stripMentions(content.body), padding)).append(newline)
        }
        if (content.hasAttaches()) {
            // the attach summary is skipped for a lone non-story attach without header and body
            val isSingle = isFromUser || content.hasBody() || content.attachList.size > 1 || content.hasAttachOfType(AttachStory::class.java)
            val single: CharSequence = if (isSingle) formatAttaches(content) else ""
            val details = formatContentAttaches(content, author, isSingle)
            // When both parts are present, the result reads "[summary]\ndetails"; otherwise
            // whichever part is non-blank is used alone.
            val text = if (single.isNotBlank() && details.isNotBlank()) {
                "[$single]\n$details"
            } else if (single.isNotBlank()) {
                "[$single]"
            } else if (details.isNotBlank()) {
                details
            } else {
                ""
            }
            builder.append(indent(text, padding)).append(newline)
        }
        if (content.hasFwd()) {
            // The forward label is written after attachments, one level deeper, before the
            // forwarded messages themselves.
            val forwarded = indent(formatForwarded(content), padding + 1)
            builder.append(newline).append(forwarded).append(newline)
            content.nestedList.filter { it.type == NestedMsg.Type.FWD }.forEach {
                val forwardedText = formatContent(it, profiles, author, isFromUser = true, padding = padding + 1)
                builder.append(forwardedText).append(newline).append(newline)
            }
        }
        // trim() drops the blank lines left after nested sections, and also any leading
        // whitespace.
        return builder.toString().trim()
    }

    /**
     * Receives the summary flag computed in formatContent and passes it on unchanged.
     */
    private fun formatContentAttaches(content: WithUserContent, author: Member, isIncoming: Boolean): String {
        if (content.hasAttaches()) {
            if (content.attachList.size == 1) {
                return formatSingleAttach(content, author, isIncoming)
            } else {
                return formatAttachList(content, author, isIncoming)
            }
        } else {
            return ""
        }
    }

    /**
     * Null gives the ellipsis. Messages that are not from a user take the body-formatter path,
     * with a header only when isIncoming is true.
     */
    private fun formatMsg(msg: Msg?, profiles: ProfilesSimpleInfo, author: Member, isIncoming: Boolean): String {
        return when (msg) {
            null -> ellipsis
            is MsgFromUser -> formatFromUser(msg, profiles, author, isIncoming = isIncoming)
            else -> formatMsgWithBody(msg, profiles, withHeader = isIncoming)
        }
    }

    /**
     * Public
     */

    fun formatMessage(msg: Msg, profiles: ProfilesInfo, author: Member): String {
        // A one-item list makes isIncoming false, so a single message is written without a header.
        return formatMessageList(listOf(msg), profiles.toSimpleInfo(), author)
    }

    fun formatMessages(msg: List<Msg>, profiles: ProfilesInfo, author: Member): String {
        return formatMessageList(msg, profiles.toSimpleInfo(), author)
    }

    /**
     * Empty input gives an empty string.
     */
    fun formatMessageList(msg: List<Msg>, profiles: ProfilesSimpleInfo, author: Member): String {
        if (msg.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        msg.forEach {
            // isIncoming is true only when more than one message is formatted, so headers appear
            // only in multi-message output.
            val formatMsg = formatMsg(it, profiles, author, isIncoming = msg.size > 1)
            // Messages are separated by a blank line; the final trim removes the trailing one.
            builder.append(formatMsg).append(newline).append(newline)
        }
        // trim() returns a CharSequence, which is copied back into a String here.
        return StringBuilder().append(builder.trim()).toString()
    }
}
