/*
 * Sets a reply view's title to the quoted sender's name and its subtitle to the quote's text or
 * attachment count, then caps the subtitle at maxLines, one by default.
 */
package ru.vtosters.lite.hooks

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.ReplyView

/**
 * Fills the quote of a reply: the quoted sender's name and the quoted text (for a quote that holds
 * only attachments, how many it holds).
 */
object ReplyMsgHook {
    /**
     * One formatter shared by every call.
     */
    private val nameFormatter = DisplayNameFormatter()

    @JvmStatic
    @JvmOverloads
    fun injectWithDecrypt(view: ReplyView, nested: NestedMsg, profiles: ProfilesSimpleInfo, hasAttachments: Boolean, maxLines: Int = 1) {
        view.title = nameFormatter.formatMember(nested.from, profiles)
        // Text wins over attachments; with neither, the subtitle is blank.
        view.subtitle = when {
            nested.hasBody() -> nested.body
            // The count is passed twice: once to pick the plural form and once to fill in the
            // number, e.g. 3 attachments give the "3" form.
            hasAttachments -> view.resources.getQuantityString(com.vk.im.ui.R.plurals.vkim_msg_attach_multiple, nested.attachList.size, nested.attachList.size)
            else -> ""
        }
        view.setSubtitleMaxLines(maxLines)
    }
}
