/*
 * Each public method picks a string template for its event and hands it to build. build pairs the
 * {name} marker with the actor's name and spans and, for two-party events, pairs {title} or
 * {member} with a second value and its spans. SpannableFromMaskBuilder then puts each value in
 * place of its marker in the template text and lays that value's spans over it. One builder and
 * one DisplayNameFormatter serve every call on the instance.
 */
package com.vk.im.ui.formatters

import android.content.Context
import androidx.annotation.StringRes
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.utils.SpannableFromMaskBuilder

/**
 * The text of a service line of the message list ("Anna pinned a message"): the names (and the
 * chat's title) put into the line's template, each carrying the spans given for it (bold, clickable).
 */
class MsgServiceSpanFormatter(private val context: Context) {

    /**
     * One builder instance is reused for every line this formatter produces.
     */
    private val builder = SpannableFromMaskBuilder()
    private val nameFormatter = DisplayNameFormatter()

    fun formatChatCreate(name: String, sex: UserSex, spans: List<Any>, title: String, titleSpans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_chat_create, name, spans, TITLE to title, titleSpans)

    fun formatTitleChange(name: String, sex: UserSex, spans: List<Any>, title: String, titleSpans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_title_change, name, spans, TITLE to title, titleSpans)

    fun formatChatAvatarUpdate(name: String, sex: UserSex, spans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_avatar_update, name, spans)

    /** The chat's photo was removed. */
    fun format(name: String, sex: UserSex, spans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_avatar_remove, name, spans)

    fun formatChatMemberInvite(name: String, sex: UserSex, spans: List<Any>, member: String, memberSpans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_invite, name, spans, MEMBER to member, memberSpans)

    /** The member came back to the chat (invited themselves). */
    fun formatInvite(name: String, sex: UserSex, spans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_return, name, spans)

    fun formatKick(name: String, sex: UserSex, spans: List<Any>, member: String, memberSpans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_kick, name, spans, MEMBER to member, memberSpans)

    fun formatLeave(name: String, sex: UserSex, spans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_leave, name, spans)

    fun formatPin(name: String, sex: UserSex, spans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_pin, name, spans)

    fun formatUnPin(name: String, sex: UserSex, spans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_unpin, name, spans)

    fun formatJoinByLink(name: String, sex: UserSex, spans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_join_by_link, name, spans)

    /**
     * Takes a profile instead of a ready-made name, so a missing profile is shown as the ellipsis
     * through formatProfile.
     */
    fun formatScreenshot(profile: Profile?, spans: List<Any>): CharSequence =
        build(R.string.vkim_msg_sys_screenshot, nameFormatter.formatProfile(profile), spans)

    private fun build(
        @StringRes template: Int,
        name: String,
        spans: List<Any>,
        second: Pair<String, String>? = null,
        secondSpans: List<Any> = emptyList()
    ): CharSequence {
        // The actor's {name} replacement always comes first; the list is mutable so the optional
        // second replacement can be appended.
        val replacements = mutableListOf(replacement(NAME, name, spans))
        // Only two-party events pass a second pair: its first element is the marker and its second
        // the text, so TITLE to "Trip" fills {title} with "Trip".
        if (second != null) replacements += replacement(second.first, second.second, secondSpans)
        // The template string is resolved from the context on each call.
        return builder.buildMaskedText(context.getString(template), replacements)
    }

    /**
     * Fills a fresh MaskReplacement through its setters: the marker to search for, the text that
     * replaces it, and the spans laid over that text.
     */
    private fun replacement(search: String, value: String, spans: List<Any>) = SpannableFromMaskBuilder.MaskReplacement().apply {
        this.search = search
        this.replacement = value
        this.spans = spans
    }

    private companion object {
        const val NAME = "{name}"
        const val TITLE = "{title}"
        const val MEMBER = "{member}"
    }
}
