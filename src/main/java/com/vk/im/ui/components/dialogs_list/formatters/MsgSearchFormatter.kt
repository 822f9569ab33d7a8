/*
 * format walks only the MsgFromUser entries of msgs, chooses each one's matching content with
 * findContent and builds a spannable body with mention spans applied. Both maps are keyed by
 * id(msg), so of two messages with the same id the later one wins. With withAuthor the author and
 * highlights are left to MsgBodyUserFormatter; otherwise this code marks the first match itself.
 */
package com.vk.im.ui.components.dialogs_list.formatters

import android.text.SpannableStringBuilder
import android.util.SparseArray
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.WithUserContent

/**
 * The found messages' lines for the search results: for each message (by [id]) the content that
 * the query matched (its own text, else the forwarded or replied message holding the tokens) and
 * that content's text, with its author in front when [withAuthor] and the first token marked.
 */
object MsgSearchFormatter {

    fun format(
        msgs: List<Msg>,
        member: Member,
        id: (Msg) -> Int,
        withAuthor: Boolean,
        info: ProfilesSimpleInfo,
        tokens: List<String>
    ): Pair<SparseArray<WithUserContent>, SparseArray<CharSequence>> {
        val contents = SparseArray<WithUserContent>(msgs.size)
        val bodies = SparseArray<CharSequence>(msgs.size)
        // Other kinds of message get no entry in either map.
        msgs.filterIsInstance<MsgFromUser>().forEach { msg ->
            val content = findContent(msg, tokens) ?: msg
            val sb = SpannableStringBuilder(MentionsFormatter.applyMentionSpans(content.body))
            if (withAuthor) {
                MsgBodyUserFormatter.appendAuthorAndHighlights(sb, msg, member, info, content, tokens)
            } else {
                // Only tokens longer than two characters count, and only the first occurrence of
                // the first such token is marked. Example: tokens ["hi", "hello"] over "Hello
                // world" skip "hi" and mark positions 0 to 5.
                tokens.firstOrNull { it.length > 2 && sb.indexOf(it, ignoreCase = true) >= 0 }?.let {
                    val start = sb.indexOf(it, ignoreCase = true)
                    sb.setSpan(android.text.style.BackgroundColorSpan(MsgBodyUserFormatter.highlightColor),
                        start, start + it.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            contents.put(id(msg), content)
            bodies.put(id(msg), sb)
        }
        return Pair(contents, bodies)
    }

    /** The content whose text holds a token: [content] itself, else the first nested one (deep). */
    private fun findContent(content: WithUserContent, tokens: List<String>): WithUserContent? {
        // An empty token list matches the content itself; the match ignores case.
        if (tokens.isEmpty() || tokens.any { content.body.contains(it, ignoreCase = true) }) return content
        // Depth first: the first nested content, in list order and searched recursively, that
        // holds a token wins; null when none does.
        return content.nestedList.asSequence().mapNotNull { findContent(it, tokens) }.firstOrNull()
    }
}
