/*
 * Routes engine events to a message list component. Invalidation, cache, dialog update and
 * background-sync events always reach the component. Every other event is dropped when its changer
 * tag is the very same object as the component's own, so the component does not handle its own
 * changes twice. Add, send and delete events pass on only when their dialog id equals the
 * component's current owner id. Update events pass on only when they carry ids for that owner.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.events.OnAttachUploadCancelEvent
import com.vk.im.engine.events.OnAttachUploadDoneEvent
import com.vk.im.engine.events.OnAttachUploadProgressEvent
import com.vk.im.engine.events.OnBgSyncStateUpdateEvent
import com.vk.im.engine.events.OnBotBtnRequestFailedEvent
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnDialogsDeleteForAllFlagUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnMsgAddEvent
import com.vk.im.engine.events.OnMsgDeleteEvent
import com.vk.im.engine.events.OnMsgSendEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.utils.collection.IntCollection

import io.reactivex.functions.Consumer

class OnEventConsumer(private val component: MsgListComponent) : Consumer<Event> {

    override fun accept(event: Event) {
        // Read once per event and used only by the dialog-scoped branches below.
        val ownerId: Int = component.getCurrentOwnerId()
        // These four cases run before the changer-tag check, so they reach the component even when
        // the component caused the change.
        when (event) {
            is OnImEngineInvalidateEvent -> component.onImEngineInvalidate()
            is OnCacheInvalidateEvent -> component.onCacheInvalidate(event)
            is OnDialogUpdateEvent -> component.onDialogUpdateEvent(event.dialogs)
            is OnBgSyncStateUpdateEvent -> component.onBgSyncStateUpdate(event.bgSyncState)
        }
        // Events produced by this component itself are skipped
        if (event.changerTag === component.getChangerTag()) {
            return
        }
        when (event) {
            is OnAttachUploadProgressEvent -> component.onAttachUploadProgressEvent(
                event.attachLocalId,
                event.value,
                event.max
            )
            is OnAttachUploadDoneEvent -> component.onAttachUploadDoneEvent(event.attachLocalId)
            is OnAttachUploadCancelEvent -> component.onAttachUploadCancelEvent(event.attachLocalId)
            is OnProfilesUpdateEvent -> component.onProfilesUpdateEvent(event.profiles)
            is OnAttachUpdateEvent -> component.onAttachUpdateEvent(event, event.attach)
            is OnMsgAddEvent ->
                if (ownerId == event.dialogId) {
                    component.onMsgAddEvent(event, event.msgIds)
                }
            is OnMsgUpdateEvent -> {
                // Looked up by the owner id; null means none of the updated messages belong to
                // this list, so nothing is called.
                val msgIds: IntCollection? = event.msgIds.get(ownerId)
                if (msgIds != null) {
                    component.onMsgUpdateEvent(event, msgIds)
                }
            }
            is OnMsgSendEvent ->
                if (ownerId == event.dialogId) {
                    component.onMsgSendEvent(event, event.msgList)
                }
            // Messages deleted elsewhere (the header's actions, another device): the list is loaded anew without them.
            is OnMsgDeleteEvent ->
                if (ownerId == event.dialogId) {
                    // Rather than removing single items, the whole list is reloaded.
                    component.reload()
                }
            is OnDialogsDeleteForAllFlagUpdateEvent -> component.onDeleteForAllFlagUpdate(event.isDeleteForAll)
            is OnBotBtnRequestFailedEvent -> component.onBotButtonRequestFailed(event.error)
        }
    }
}
