/*
 * Dispatches a tapped span by its type to the bridge's link or user helpers. Link, mail and phone
 * spans with a null value are ignored. A mention needs an Activity behind the context, or nothing
 * opens.
 */
package com.vk.im.ui.views.span

import android.content.Context
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.UiThread
import com.vk.core.util.toActivity
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.formatters.linkparser.spans.EmailSpan
import com.vk.im.ui.formatters.linkparser.spans.MentionSpan
import com.vk.im.ui.formatters.linkparser.spans.PhoneSpan
import com.vk.im.ui.formatters.linkparser.spans.UrlSpan

/**
 * A tap on a span, acted on through the bridge: a link opens, a mention opens the profile, a mail
 * address and a phone number go to the app's mail and dialler. Other spans do nothing.
 */
@UiThread
class ImBridgeOnSpanClickListener(
    private val dialog: DialogExt?,
    private val imBridge: ImBridge,
    private val context: Context
) : OnSpanClickListener {

    override fun onSpanClick(view: View, span: ClickableSpan) {
        // A mention opens the profile with the member's peerId, from the Activity that toActivity
        // finds for the context.
        when (span) {
            is UrlSpan -> span.url?.let { imBridge.links().openLink(context, it) }
            is MentionSpan -> context.toActivity()?.let { imBridge.usersBridge().openProfile(it, span.member.peerId) }
            is EmailSpan -> span.email?.let { imBridge.links().openMail(context, it) }
            is PhoneSpan -> span.phone?.let { imBridge.links().dial(context, it) }
        }
    }
}
