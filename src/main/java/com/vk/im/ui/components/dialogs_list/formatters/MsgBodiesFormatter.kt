/*
 * Builds the one-line preview text for each dialog's latest message. formatLatestMessages walks
 * the dialog list and calls formatBody for each one. formatBody has two paths: the old theme
 * emoji- and mention-formats the plain body, cut to 80 characters, while the new theme fills a
 * per-thread builder with short content and then has MsgBodyUserFormatter prepend a draft label or
 * sender name.
 */
package com.vk.im.ui.components.dialogs_list.formatters

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.util.SparseArray
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.resolveBooleanAttr
import com.vk.extensions.toSpannableCopy
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsHistory
import com.vk.im.engine.models.messages.DraftMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.formatters.MsgShortContentFormatter

@SuppressLint("StaticFieldLeak")
object MsgBodiesFormatter {
    private val emojiFormatter = EmojiFormatter
    private val mentionsFormatter = MentionsFormatter
    private val builderThrLocal = BuilderThreadLocal()
    /**
     * Created once, when the object is first loaded, from the application context held by
     * AppContextHolder.
     */
    private val shortContentFormatter = MsgShortContentFormatter(AppContextHolder.context)

    private fun getTextNameColor(): Int {
        return VKThemeHelper.themeColor(R.attr.text_name)
    }

    /**
     * Adapts a draft to WithUserContent so the short-content formatter can describe it. Each
     * forwarded id becomes a FWD nested message and the optional reply id becomes one REPLY
     * message, with the forwards listed first.
     */
    private fun wrapDraft(draft: DraftMsg): WithUserContent {
        return DraftMsgContent(draft,
                draft.fwdVkIds.map { id -> NestedMsg().apply { vkId = id; type = NestedMsg.Type.FWD } },
                draft.replyVkId?.let { listOf(NestedMsg().apply { vkId = it; type = NestedMsg.Type.REPLY }) } ?: listOf())
    }

    /**
     * Keeps at most the first 80 characters: a 120-char body yields 80 and a 30-char body comes
     * back whole. It runs after mention spans are applied and before emoji formatting.
     */
    private fun truncate(s: CharSequence): CharSequence {
        val maxLen = 80
        return s.subSequence(0, minOf(maxLen, s.length))
    }

    fun formatLatestMessages(history: DialogsHistory, info: ProfilesSimpleInfo): SparseArray<CharSequence> {
        val latestMessages = history.latestMsg
        // Sized to the number of latest messages. Results are keyed by each message's dialogId and
        // added in dialog-list order.
        val out = SparseArray<CharSequence>(latestMessages.size())
        val list = history.list
        var i = 0
        val s = list.size
        while (i < s) {
            val d = list[i]
            val msg = latestMessages[d.id]
            out.put(msg.dialogId, formatBody(msg, d, info))
            i++
        }
        return out
    }

    fun formatBody(msg: Msg, dialog: Dialog?, info: ProfilesSimpleInfo): CharSequence {
        // Old theme: plain body text, falling back to a short content description
        if (!VKThemeHelper.themedContext().resolveBooleanAttr(R.attr.im_new_theme)) {
            return Formatter.FormatterUtils.format(emojiFormatter,
                    truncate(
                            mentionsFormatter.applyMentionSpans(
                                    (msg as? MsgFromUser)?.body?.takeIf { it.isNotBlank() }
                                            ?: shortContentFormatter.formatMsgShort(msg, info, getTextNameColor()))))
        }
        val sb = builderThrLocal.get()!!

        val draftMsg = dialog?.draftMsg
        // A non-empty draft takes precedence over the real latest message. The prefix helpers
        // insert at index 0, so they run only after the content is in the builder.
        if (draftMsg != null && draftMsg.isNotEmpty) {
            sb.clear()
            sb.append(shortContentFormatter.formatUserContentShort(wrapDraft(draftMsg)))
            MsgBodyUserFormatter.appendDraftPrefix(sb)
        } else {
            sb.clear()
            sb.append(shortContentFormatter.formatMsgShort(msg, info, getTextNameColor()))
            MsgBodyUserFormatter.appendSenderName(sb, msg, dialog, info)
        }
        // The builder is reused for every call on this thread, so it is cleared first each time,
        // and a spannable copy is returned instead of the builder itself.
        return sb.toSpannableCopy()
    }

    class BuilderThreadLocal : ThreadLocal<SpannableStringBuilder>() {
        override fun initialValue(): SpannableStringBuilder {
            return SpannableStringBuilder()
        }
    }

    /**
     * Minimal WithUserContent view of a draft: body, attachments, time and nested messages come
     * from the draft, the title is empty, there is no carousel or keyboard, and the sender is a
     * fresh Member.
     */
    class DraftMsgContent(
            draftMsg: DraftMsg,
            fwdList: List<NestedMsg>,
            replyList: List<NestedMsg>
    ) : WithUserContent {
        override val title: String = ""
        override val body: String = draftMsg.body
        override val attachList: MutableList<Attach> = draftMsg.attachList.toMutableList()
        override val carouselItems: List<CarouselItem>? = null
        override val nestedList: MutableList<NestedMsg> = (fwdList + replyList).toMutableList()
        override val time: Long = draftMsg.time
        override val from: Member = Member()
        override val keyboard: BotKeyboard? = null
    }
}
