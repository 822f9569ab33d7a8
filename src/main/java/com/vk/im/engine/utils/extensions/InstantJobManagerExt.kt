package com.vk.im.engine.utils.extensions

import com.vk.im.engine.internal.jobs.msg.MsgSendJob
import com.vk.instantjobs.InstantJobManager

/** Cancels the sends (and edits) of the dialog's messages that are still to run. */
fun InstantJobManager.cancelMsgSendByDialogId(reason: String, dialogId: Int) =
    cancel(reason) { it is MsgSendJob && it.dialogId == dialogId }

/** Cancels the send (or edit) of the message that is still to run. */
fun InstantJobManager.cancelMsgSendByMsgLocalId(reason: String, msgLocalId: Int) =
    cancel(reason) { it is MsgSendJob && it.msgLocalId == msgLocalId }
