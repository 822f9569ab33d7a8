/*
 * Shared base for message-list holders that show a story attachment: it formats the owner's name,
 * builds a styled caption and checks current visibility. Subclasses supply the Context and do
 * their drawing in onBind, which is empty here. When the story owner's profile loads, the last
 * bind arguments are replayed through onBind.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.annotation.ColorInt

import com.vk.core.network.TimeProvider
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.utils.SpannableFromMaskBuilder

abstract class MsgPartBaseStoryHolder : MsgPartHolderBase<AttachStory>() {
    private val displayNameFormatter = DisplayNameFormatter()

    override fun onBind(args: MsgPartHolderBindArgs) {}

    final override fun onProfileLoaded(profile: Profile) {
        // Only a profile that matches the story owner triggers a redraw; attach!! throws if no
        // attachment has been bound yet.
        if (attach!!.owner.matchesProfile(profile)) {
            rebind()
        }
    }

    private fun rebind() {
        // Before the first bind, bindArgs is null, so nothing is redrawn.
        bindArgs?.let(::onBind)
    }

    protected fun formatStoryName(args: MsgPartHolderBindArgs, nameCase: UserNameCase): String {
        return displayNameFormatter.formatMemberWithCase(attach!!.owner, args.profiles, nameCase)
    }

    protected fun makeStorySpannable(name: String, @ColorInt color: Int): CharSequence {
        val maskedString = context.getString(R.string.vkim_story_from)
        val maskReplacement = SpannableFromMaskBuilder.MaskReplacement()
        // Each "%name%" in the resource text is replaced by the name, drawn bold and in the given
        // color.
        maskReplacement.search = "%name%"
        maskReplacement.replacement = name
        maskReplacement.spans = listOf(StyleSpan(Typeface.BOLD), ForegroundColorSpan(color))
        return SpannableFromMaskBuilder().buildMaskedText(
            maskedString,
            listOf(maskReplacement)
        )
    }

    protected fun isVisibleTo(args: MsgPartHolderBindArgs): Boolean {
        // The result depends on the current member and the current time, so it can change between
        // binds of the same story.
        return attach!!.isVisibleTo(args.currentMember, TimeProvider.instance.currentTime())
    }

    protected abstract val context: Context
}
