/*
 * Holds a dialog's send state, which is a dialog entity plus a stack with a draft and an optional
 * share and edit, and writes it through Serializer so it can be restored. The private constructor
 * must read the fields in the same order that serializeTo writes them: dialog id, dialog value,
 * expired flag, draft, share, edit. CREATOR routes restoration to that constructor.
 */
package com.vk.im.ui.components.msg_send

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.EntityWithId
import com.vk.im.engine.models.dialogs.Dialog

class MsgSendState(dialogId: Int) : Serializer.StreamParcelableAdapter() {

    private var stack = MsgsStack()
    /**
     * Starts with only the dialog id; the private constructor fills in the value and flag on
     * restore.
     */
    private var dialogEntity = EntityWithId<Dialog>(dialogId)

    private constructor(serializer: Serializer) : this(serializer.readInt()) {
        // The dialog's id was read first (the primary constructor's); the value and its flag follow it.
        dialogEntity = EntityWithId<Dialog>(
            dialogEntity.id,
            serializer.readStreamParcelable(Dialog::class.java.classLoader),
            serializer.readBoolean()
        )
        // The draft is never null because serializeTo writes it from the non-null stack draft, so
        // `!!` relies on that. Share and edit may be null.
        stack.draft = serializer.readStreamParcelable<MsgDraft>(MsgDraft::class.java.classLoader)!!
        stack.share = serializer.readStreamParcelable<MsgShare>(MsgShare::class.java.classLoader)
        stack.edit = serializer.readStreamParcelable<MsgEdit>(MsgEdit::class.java.classLoader)
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(dialogEntity.id)
        serializer.writeStreamParcelable(dialogEntity.value)
        // The flag is read back as the third argument of EntityWithId in the private constructor.
        serializer.writeBoolean(dialogEntity.isExpired())
        serializer.writeStreamParcelable(stack.draft)
        serializer.writeStreamParcelable(stack.share)
        serializer.writeStreamParcelable(stack.edit)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<MsgSendState> =
            object : Serializer.Creator<MsgSendState>() {

                override fun createFromSerializer(serializer: Serializer): MsgSendState {
                    return MsgSendState(serializer)
                }

                override fun newArray(size: Int): Array<MsgSendState?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * A draft is always present and starts as an empty MsgDraft, while share and edit stay null
     * until set.
     */
    private data class MsgsStack(var draft: MsgDraft = MsgDraft(), var share: MsgShare? = null, var edit: MsgEdit? = null)
}
