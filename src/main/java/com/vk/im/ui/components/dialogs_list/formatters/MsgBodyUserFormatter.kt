/*
 * Prepends labels to a message preview held in a SpannableStringBuilder, editing it in place and
 * returning the same builder. Each label is inserted at index 0 and colored from a theme
 * attribute, so callers fill in the body text first and then call one of these.
 * appendAuthorAndHighlights also marks a search term with a background color. Names come from
 * ProfilesSimpleInfo, and the current user is shown with the vkim_search_me string.
 */
package com.vk.im.ui.components.dialogs_list.formatters

import android.text.SpannableStringBuilder
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.resolveColorAttr
import com.vk.extensions.setBackgroundColor
import com.vk.extensions.setForegroundColor
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R

object MsgBodyUserFormatter {
    /**
     * Background color int used for the search-term highlight in appendAuthorAndHighlights.
     */
    val highlightColor = 0x28528BCC

    /**
     * Gives the first and last name used for the author prefix. The current user maps to the
     * vkim_search_me text with no last name, a User profile gives nominative first and last names,
     * and any other profile gives its full name. With no profile found, the first part is empty,
     * which makes the caller skip the prefix.
     */
    private fun getNamePair(member: Member, info: ProfilesSimpleInfo, content: WithUserContent): Pair<String, String> {
        if (content.from == member) return Pair(getSearchMeText(), "")
        // A person is his first name and the initial of his last ("Oleg S."), anyone else his name.
        val profile = info.findProfile(content.from)
        if (profile is User) return Pair(profile.getFirstNameFor(UserNameCase.NOM), profile.getLastNameFor(UserNameCase.NOM))
        return Pair(profile?.getFullNameInCase(UserNameCase.NOM) ?: "", "")
    }

    private fun getSearchMeText(): String =
            AppContextHolder.context.getString(R.string.vkim_search_me)

    fun appendDraftPrefix(tmp: SpannableStringBuilder): SpannableStringBuilder {
        val uiContext = VKThemeHelper.themedContext()
        val resources = uiContext.resources
        val draft = resources.getString(R.string.vkim_draft)
        val destructive = uiContext.resolveColorAttr(R.attr.destructive)
        // With a five-char label L, the text becomes "L: body", and coloring 0 to 6 covers the
        // label and colon but not the space.
        tmp.insert(0, draft).insert(draft.length, ": ")
        tmp.setForegroundColor(destructive, 0, draft.length + 1)
        return tmp
    }

    fun appendSenderName(
            sb: SpannableStringBuilder,
            msg: Msg,
            dialog: Dialog?,
            info: ProfilesSimpleInfo
    ): SpannableStringBuilder {
        var senderName = ""
        // An empty display name leaves the builder untouched, even for outgoing messages.
        val displayName = MemberInfoExt.getShortDisplayName(info, msg.from.id, msg.from.type)
        if (displayName.isNotEmpty()) {
            val chatSettings = dialog?.chatSettings
            // Outgoing user messages get the current-user text. Incoming ones get the sender's
            // name only in chats that are not channels, and other message types and one-to-one
            // dialogs get no label.
            senderName =
                    when {
                        msg is MsgFromUser -> {
                            if (msg.isOutgoing) {
                                getSearchMeText()
                            } else {
                                when {
                                    dialog?.isChat() != true -> ""
                                    dialog != null && chatSettings?.isChannel == true -> ""
                                    else -> displayName
                                }
                            }
                        }
                        else -> ""
                    }

            if (senderName.isEmpty()) {
                return sb
            } else {
                sb.insert(0, senderName).insert(senderName.length, ": ")
                sb.setForegroundColor(
                        VKThemeHelper.themedContext().resolveColorAttr(R.attr.text_tertiary),
                        0,
                        senderName.length + 1
                )
            }
        }
        return sb
    }

    fun appendAuthorAndHighlights(
            sb: SpannableStringBuilder,
            user: MsgFromUser,
            member: Member,
            info: ProfilesSimpleInfo,
            content: WithUserContent,
            highlights: List<String>
    ): SpannableStringBuilder {
        val namePair = getNamePair(member, info, content)
        if (namePair.first.isEmpty()) return sb
        val len = sb.length
        sb.insert(0, ": ")
        if (namePair.second.isNotEmpty()) {
            sb.insert(0, ".")
            // Result is "First L.: text", using only the first char of the last name; with none,
            // "Name: text".
            sb.insert(0, namePair.second.subSequence(0, 1))
            sb.insert(0, " ")
        }
        sb.insert(0, namePair.first)

        val authorColor = VKThemeHelper.themedContext().resolveColorAttr(R.attr.text_subhead)
        // sb.length - len is the length of the inserted prefix, so for "Oleg S.: " all nine
        // characters, trailing space included, take the author color.
        sb.setForegroundColor(authorColor, 0, sb.length - len)

        // Highlight only the first match that is longer than two characters
        for (highlight in highlights) {
            // The search covers the whole builder, name prefix included, ignores case, and marks
            // only the first occurrence of that term.
            val start = sb.indexOf(highlight, ignoreCase = true)
            if (start >= 0 && highlight.length > 2) {
                sb.setBackgroundColor(highlightColor, start, start + highlight.length)
                break
            }
        }
        return sb
    }
}
