/*
 * Routes each engine Event to the matching handler on DialogHeaderInfoComponent in two passes.
 * Invalidation, background sync and typing events go through first, whatever their changer tag.
 * Dialog and profile updates go through only after the tag check. Events of any other type are
 * ignored.
 */
package com.vk.im.ui.components.dialog_header.info

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnBgSyncStateUpdateEvent
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.events.OnTypingBeginEvent
import com.vk.im.engine.events.OnTypingEndEvent
import io.reactivex.functions.Consumer

/**
 * Forwards engine events to [DialogHeaderInfoComponent].
 * Dialog and profile updates tagged by the component itself are skipped.
 */
class EventConsumer(private val component: DialogHeaderInfoComponent) : Consumer<Event> {
    override fun accept(event: Event) {
        // These five cases are handled before the tag check, so the component also sees its own
        // invalidation and typing events.
        when (event) {
            is OnImEngineInvalidateEvent -> {
                component.onImEngineInvalidate()
            }
            is OnCacheInvalidateEvent -> {
                component.onCacheInvalidate()
            }
            is OnBgSyncStateUpdateEvent -> {
                component.onBgSyncStateUpdate(event.bgSyncState)
            }
            is OnTypingBeginEvent -> {
                component.onTypingBegin(event.dialogId, event.member)
            }
            is OnTypingEndEvent -> {
                component.onTypingEnd(event.dialogId, event.member)
            }
        }

        // This is a reference comparison, so only the TAG instance itself stops the event; an
        // equal but distinct tag object does not.
        if (DialogHeaderInfoComponent.TAG === event.changerTag) {
            return
        }
        when (event) {
            is OnDialogUpdateEvent -> {
                component.onDialogsUpdate(event.dialogs)
            }
            is OnProfilesUpdateEvent -> {
                component.onProfilesUpdate(event.profiles)
            }
        }
    }
}
