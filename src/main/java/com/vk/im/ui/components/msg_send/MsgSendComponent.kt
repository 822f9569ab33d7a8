/*
 * Turns the composer's requests into engine commands and keeps a draft that fills in whatever a
 * send leaves out. sendMsg merges the draft's attachments, reply and forwarded ids into a
 * MsgSendViaBgCmd, starts a fresh draft and submits the command on ImExecutors.scheduler, with
 * results observed on the main thread. editMsg rebuilds the reply and the forward ids from the
 * message's nested list before submitting. Failures from either path go through error, which logs
 * them and then calls onError; every subscription lives in disposables until release.
 */
package com.vk.im.ui.components.msg_send

import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgEditViaBgCmd
import com.vk.im.engine.commands.messages.MsgSendConfig
import com.vk.im.engine.commands.messages.MsgSendViaBgCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.engine.utils.collection.toIntSet
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.q.h.f.IMsgSendVc
import com.vk.im.ui.q.h.f.MsgSendVcCallback
import com.vk.navigation.ActivityLauncher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The composer's side in the engine ([MsgSendVcCallback] of the [IMsgSendVc]): a message is sent
 * through [MsgSendViaBgCmd] (stored at once as being sent, then sent by a background job), an edit
 * through [MsgEditViaBgCmd]. It keeps the draft of the dialog (reply, forwarded messages,
 * attachments) that the composer adds to.
 */
class MsgSendComponent(
    private val engine: ImEngine,
    private val launcher: ActivityLauncher
) : MsgSendVcCallback {

    /**
     * Holds the subscriptions of both sends and edits; after release, anything added to a disposed
     * CompositeDisposable is disposed at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Replaced rather than cleared by sendMsg and clearDraft, so an object handed out earlier by
     * getDraft keeps the old contents.
     */
    private var draft = MsgDraft()
    /**
     * Called on the main thread, after logging, with any send or edit failure; when null, failures
     * are only logged.
     */
    var onError: ((Throwable) -> Unit)? = null

    override fun sendMsg(
        dialogId: Int,
        text: String,
        extra: String,
        attaches: List<Attach>,
        replyMsgId: Int?,
        source: MsgSendSource,
        forwardMsgIds: IntSet,
        config: MsgSendConfig
    ) {
        // Explicit arguments win over the draft, except attachments, which are joined. With
        // attaches [A], replyMsgId null, no forwards, and a draft of [B], reply 7 and forwards {3,
        // 4}, the command gets [A, B], reply 7 and {3, 4}.
        val cmd = MsgSendViaBgCmd(
            dialogId = dialogId,
            text = text,
            attaches = attaches + draft.attaches,
            replyMsgVkId = replyMsgId ?: draft.replyVkId,
            fwdMsgVkIds = if (forwardMsgIds.size() > 0) forwardMsgIds else draft.fwdVkIds.toIntSet(),
            config = config,
            source = source
        )
        // The draft is dropped before the command is submitted, so a failed send does not bring
        // back its reply, forwards or attachments.
        draft = MsgDraft()
        disposables.add(
            engine.submitSingle(this, cmd)
                .subscribeOn(ImExecutors.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { error(it) })
        )
    }

    override fun addAttach(attach: Attach) {
        draft.attaches = draft.attaches + attach
    }

    override fun forwardMsg(srcMsg: MsgFromUser) {
        draft.fwdVkIds = draft.fwdVkIds + srcMsg.vkId
    }

    override fun editMsg(srcMsg: MsgFromUser, onSuccess: () -> Unit) {
        // Only the first REPLY entry counts; the FWD entries become the forward set, in
        // nested-list order.
        val replyVkId = srcMsg.nestedList.firstOrNull { it.type == NestedMsg.Type.REPLY }?.vkId
        val fwdIds = srcMsg.nestedList.filter { it.type == NestedMsg.Type.FWD }.map { it.vkId }.toIntSet()
        val cmd = MsgEditViaBgCmd(
            srcMsg.dialogId, srcMsg.localId, srcMsg.body, null, null, srcMsg.attachList, fwdIds, replyVkId
        )
        disposables.add(
            engine.submitSingle(this, cmd)
                .subscribeOn(ImExecutors.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess() }, { error(it) })
        )
    }

    /** No engine command tells the server that the user types; the state stays on the device. */
    override fun setTyping(dialogId: Int, typing: Boolean) {}

    override fun setLoading(loading: Boolean) {}

    override fun getActivityLauncher(): ActivityLauncher = launcher

    /** The attachment picker, the camera and the stickers are not in the build: nothing opens. */
    override fun openGallery() {}

    override fun openCamera() {}

    override fun openDocuments() {}

    override fun openStickers() {}

    override fun getDraft(): Any = draft

    override fun clearAttaches() {
        draft.attaches = emptyList()
    }

    override fun clearDraft() {
        draft = MsgDraft()
    }

    fun release() = disposables.dispose()

    private fun error(e: Throwable) {
        log.exception(e)
        onError?.invoke(e)
    }

    companion object {
        private val log = ImLoggerFactory.getLogger(MsgSendComponent::class.java)
    }
}
