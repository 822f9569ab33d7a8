package com.vk.im.ui.components.dialogs_list.views

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.typing.MsgComposing

/** The rows of the dialogs list that State.buildDialogsList makes: the message-requests entry. */
object DialogsListModels

/** The header block above the dialogs, with the unread count it shows. */
data class DialogsListModelsHeader(val counter: Int)

/** The row that counts the dialogs of the message requests. */
data class DialogsListModelsCounter(val count: Int)

/** One dialog: its latest message and the text made of it, typing users and the row's marks. */
data class DialogsListModelsDialog(
    val dialog: Dialog,
    val msg: Msg?,
    val text: CharSequence?,
    val profiles: ProfilesSimpleInfo,
    val unread: Boolean,
    val pinned: Boolean,
    val composing: List<MsgComposing>,
    val withStories: Boolean,
    val verified: Boolean,
    val selectable: Boolean
)

/** The row shown while older dialogs load. */
object DialogsListModelsLoading

/** The row under the unread dialogs. */
object DialogsListModelsUnreadFooter

/** The whole list to show, with what it was built from. */
data class DialogsListModelsResult(
    val models: List<Any>,
    val profiles: ProfilesSimpleInfo,
    val filter: DialogsFilter,
    val count: Int,
    val headerVisible: Boolean,
    val counterValue: Int
)
