/*
 * Defines the IM navigation contract. Implementations supply the platform-specific screens, such
 * as settings, search, dialog info and URL opening, while the default methods build chat
 * navigation themselves. The convenience chat openers defined here all funnel into openChat, which
 * fills a fresh ChatFragmentBuilder from its arguments and opens it. openChatIntent runs the same
 * steps but returns the Intent instead. Business-notify helpers compose a URL and hand it to the
 * implementation's openUrl, and no state is kept between calls.
 */
package com.vk.im.ui.bridges

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.common.Attachment
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.dialogs.BusinessNotifyInfo
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.ui.components.msg_list.MsgListOpenAtMsgMode
import com.vk.im.ui.components.msg_list.MsgListOpenAtUnreadMode
import com.vk.im.ui.components.msg_list.MsgListOpenMode
import com.vk.im.ui.fragments.ChatFragmentBuilder
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.NavigatorKeys

/**
 * Единая точка доступа для навигации между VK IM модулями и внешним миром
 */
interface ImNavigationBridge {


    companion object {

        /**
         * Declared as val rather than const, so Java callers reach it through the companion's
         * getter instead of as a static field.
         */
        val requestCode = 201
    }


    val isImEnabled: Boolean

    fun getImIntent(context: Context): Intent

    /**
     * Создает Intent для открытия чата
     */
    fun openChatIntent(
        context: Context,
        dialogId: Int,
        dialog: DialogExt? = null,
        targetId: String? = "",
        openMode: MsgListOpenMode = MsgListOpenAtUnreadMode,
        flag: Boolean = false,
        attaches: List<Attach> = emptyList(),
        attachments: List<Attachment> = emptyList(),
        messageIds: List<Int> = emptyList(),
        subtitle: String? = "",
        tag: String? = "",
        initialMsgId: String? = null,
        source: String? = null,
        referrer: String? = null,
        linkedCommunityData: BotButton? = null,
        imContextName: String? = null,
        disableCheckStandaloneAlwaysInvert: Boolean? = null,
        isStandaloneAlways: Boolean? = null,
        mainActivityFlagClassic: Boolean? = null,
        disableCheckCmLoader: Boolean? = null,
        cmLoader: Class<out FragmentImpl?>? = null
    ): Intent {
        // A new builder is created per call, so no settings carry over between navigations. The
        // nullable Boolean flags below act only when exactly true; null and false are treated the
        // same.
        val builder = ChatFragmentBuilder()
        builder.setPeerIdChecked(dialogId)
        // dialog is optional; without it the builder gets only the peer id.
        if (dialog != null) {
            builder.setDialog(dialog)
        }
        // attaches are copied into a new ArrayList and attachments into an array, so the empty
        // defaults give empty containers, never null.
        builder.setAttaches(ArrayList(attaches))
        builder.setAttachments(attachments.toTypedArray())
        // Parameter names and builder setters differ: targetId goes to setText, subtitle to
        // setRef, tag to setRefSource and initialMsgId to setPayload. targetId, subtitle and tag
        // default to an empty string rather than null.
        builder.setText(targetId)
        builder.setMessageIds(messageIds)
        builder.setRef(subtitle)
        builder.setRefSource(tag)
        builder.setPayload(initialMsgId)
        builder.setOpenMode(openMode)
        // flag is the highlight switch; the default false is passed on unchanged.
        builder.setHighlight(flag)
        builder.setSource(source)
        builder.setReferrer(referrer)
        if (linkedCommunityData != null) {
            builder.setBotButton(linkedCommunityData)
        }
        if (imContextName != null) {
            builder.setInlineButtonMsgText(imContextName)
        }
        // enableStandalone runs before disableReorder, enableClassicMainActivity and
        // enableInstant, the same sequence openChat uses.
        if (isStandaloneAlways == true) {
            builder.enableStandalone()
        }
        // When both this flag and disableCheckCmLoader are true, disableReorder runs before
        // enableInstant. Keep that order when editing either branch.
        if (disableCheckStandaloneAlwaysInvert == true) {
            builder.disableReorder()
        }
        if (mainActivityFlagClassic == true) {
            builder.enableClassicMainActivity()
        }
        if (disableCheckCmLoader == true) {
            builder.enableInstant()
        }
        // cmLoader is passed even when null, so the builder always receives an explicit fragment
        // class value.
        builder.setFragmentClass(cmLoader)
        // This only builds the Intent and leaves starting it to the caller, unlike openChat, which
        // opens the chat directly.
        return builder.buildIntent(context)
    }

    /**
     * Collects the server ids of the messages under NavigatorKeys.FWD_IDS and skips any message
     * whose vkId is zero or below. For example, vkIds 0, 15, -3, 15 give [15, 15]. Duplicates and
     * order are kept, and an empty input stores an empty list.
     */
    fun buildMsgIdsBundle(messages: Collection<Msg>): Bundle {
        val bundle = Bundle()
        bundle.putIntegerArrayList(
            NavigatorKeys.FWD_IDS,
            ArrayList(messages.filter { it.vkId > 0 }.map { it.vkId })
        )
        return bundle
    }

    /**
     * Appends message_id, taken from the last message's vkId, and ref to the service URL, after
     * any query it already has; Uri.Builder percent-encodes the values. For example, lastMsgVkId
     * 42 and ref push add message_id=42&ref=push.
     */
    fun buildBusinessNotifyUrl(businessNotify: BusinessNotifyInfo, ref: String?): String {
        return Uri.parse(businessNotify.serviceUrl).buildUpon()
            .appendQueryParameter("message_id", businessNotify.lastMsgVkId.toString())
            .appendQueryParameter("ref", ref)
            .build().toString()
    }

    /**
     * Works like buildBusinessNotifyUrl, but on a fixed base URL and with only the ref parameter.
     */
    fun buildBusinessNotifyRefUrl(ref: String?): String {
        return Uri.parse("https://vk.com/business_notify").buildUpon()
            .appendQueryParameter("ref", ref)
            .build()
            .toString()
    }

    fun openChatById(context: Context, dialogId: Int)

    fun openChat(
        context: Context,
        dialogId: Int,
        dialog: DialogExt? = null,
        targetId: String? = "",
        openMode: MsgListOpenMode = MsgListOpenAtUnreadMode,
        flag: Boolean = false,
        attaches: List<Attach> = emptyList(),
        attachments: List<Attachment> = emptyList(),
        messageIds: List<Int> = emptyList(),
        subtitle: String? = "",
        tag: String? = "",
        initialMsgId: String? = null,
        source: String? = null,
        referrer: String? = null,
        linkedCommunityData: BotButton? = null,
        imContextName: String? = null,
        disableCheckStandaloneAlwaysInvert: Boolean? = null,
        isStandaloneAlways: Boolean? = null,
        mainActivityFlagClassic: Boolean? = null,
        disableCheckCmLoader: Boolean? = null,
        cmLoader: Class<out FragmentImpl?>? = null,
        successAction: (() -> Unit)? = null,
        errorAction: ((Throwable?) -> Unit)? = null
    ) {
        // Mirrors openChatIntent step for step. Make any change to either builder sequence in
        // both, so that intents and direct opens configure the chat alike.
        val builder = ChatFragmentBuilder()
        builder.setPeerIdChecked(dialogId)
        if (dialog != null) {
            builder.setDialog(dialog)
        }
        builder.setAttaches(ArrayList(attaches))
        builder.setAttachments(attachments.toTypedArray())
        builder.setText(targetId)
        builder.setMessageIds(messageIds)
        builder.setRef(subtitle)
        builder.setRefSource(tag)
        builder.setPayload(initialMsgId)
        builder.setOpenMode(openMode)

        builder.setHighlight(flag)
        builder.setSource(source)
        builder.setReferrer(referrer)
        if (linkedCommunityData != null) {
            builder.setBotButton(linkedCommunityData)
        }
        if (imContextName != null) {
            builder.setInlineButtonMsgText(imContextName)
        }
        // When disableCheckStandaloneAlwaysInvert and disableCheckCmLoader are both true, both
        // calls below run, disableReorder first.
        if (isStandaloneAlways == true) {
            builder.enableStandalone()
        }
        if (disableCheckStandaloneAlwaysInvert == true) {
            builder.disableReorder()
        }
        if (mainActivityFlagClassic == true) {
            builder.enableClassicMainActivity()
        }
        if (disableCheckCmLoader == true) {
            builder.enableInstant()
        }
        builder.setFragmentClass(cmLoader)
        // successAction runs only after open returns normally. If open throws, the exception
        // propagates and successAction is skipped.
        builder.open(context)
        successAction?.invoke()
    }

    fun openChatWithText(
        context: Context,
        dialogId: Int,
        dialog: DialogExt?,
        source: String?,
        referrer: String?
    ) {
        // Forwards only dialog, source and referrer. All other arguments keep openChat's defaults,
        // such as the unread open mode and an empty targetId.
        openChat(
            context,
            dialogId, dialog, source = source, referrer = referrer
        )
    }

    fun openChatWithRef(context: Context, dialogId: Int, ref: String?) {
        // ref is passed as subtitle, which openChat hands to setRef.
        openChat(
            context,
            dialogId, subtitle = ref
        )
    }

    fun openChatWithAttachments(
        context: Context,
        dialogId: Int,
        text: String?,
        attachments: List<Attachment>?,
        source: String?,
        referrer: String?
    ) {
        // A null text becomes an empty targetId and null attachments an empty list, so openChat
        // never receives null for either.
        openChat(
            context,
            dialogId,
            targetId = text ?: "",
            attachments = attachments ?: emptyList(),
            source = source,
            referrer = referrer
        )

    }

    fun openBusinessNotify(context: Context, businessNotify: BusinessNotifyInfo, ref: String?) {
        // The URL is built here, but how it is opened is up to the implementation's openUrl.
        val url_ = buildBusinessNotifyUrl(businessNotify, ref);
        openUrl(context, url_)
    }

    fun openDialog(context: Context, dialog: DialogExt)

    fun openDialogAtMsg(context: Context, dialog: DialogExt, msgVkId: Int) {
        // Uses the dialog's own id as the peer id and opens at msgVkId, tagged with
        // MsgIdType.VK_ID.
        openChat(
            context,
            dialog.getId(), dialog, openMode = MsgListOpenAtMsgMode(MsgIdType.VK_ID, msgVkId)
        )
    }

    fun openDialogWithMode(
        context: Context,
        dialog: DialogExt,
        openMode: MsgListOpenMode,
        flag: Boolean,
        source: String?
    ) {
        // Unlike openDialogAtMsg, the caller chooses the open mode; flag becomes the highlight
        // switch.
        openChat(
            context,
            dialog.getId(), dialog, openMode = openMode, flag = flag, source = source
        )
    }

    fun openMsgSearch(context: Context, dialog: DialogExt, query: String? = null)
    fun openNestedMsg(context: Context, nestedMsg: NestedMsg, dialog: DialogExt)
    fun openPinnedMsg(context: Context, pinnedMsg: PinnedMsg, dialog: DialogExt)
    /**
     * closeOnSelect defaults to true for callers that omit it.
     */
    fun selectDialog(launcher: ActivityLauncher, bundle: Bundle, closeOnSelect: Boolean = true)
    fun canOpenRef(context: Context, ref: String?): Boolean

    val chatFragmentClass: Class<out FragmentImpl?>?
    fun openImSettings(context: Context)
    fun openDialogInfo(context: Context, dialog: DialogExt)
    fun openUrl(context: Context?, url: String)
    fun openMessages(context: Context)

    fun openBusinessNotifyRef(context: Context, ref: String?) {
        // Builds the fixed-base ref URL and delegates opening to openUrl, like openBusinessNotify.
        val url_ = buildBusinessNotifyRefUrl(ref);
        openUrl(context, url_)
    }

    fun isBusinessNotifyAvailable(context: Context): Boolean
    fun openImMain(context: Context)

}
