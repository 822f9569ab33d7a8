/*
 * Routes IM engine events to the chat settings component. Invalidation events call its invalidate
 * handlers, profile updates pass the new profiles, and dialog updates are forwarded only when
 * another changer made them. Events of any other type are ignored.
 */
package com.vk.im.ui.components.chat_settings

import androidx.annotation.UiThread

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent

import io.reactivex.functions.Consumer

@UiThread
class EventConsumerImpl(private val component: ChatSettingsComponent, flags: Int): Consumer<Event> {
    override fun accept(event: Event) {
        handleEvent(event)
    }
    private fun handleEvent(event: Event) {
        when (event) {
            is OnImEngineInvalidateEvent -> component.onImEngineInvalidate()
            is OnCacheInvalidateEvent -> component.onCacheInvalidate()
            is OnProfilesUpdateEvent -> component.onProfilesUpdate(event.profiles)
            is OnDialogUpdateEvent -> {
                // Updates tagged with the component's own changer tag are dropped, so changes made
                // under that tag do not come back to it.
                if (event.changerTag != ChatSettingsComponent.localChangerTag) {
                    component.onDialogUpdate(event.dialogs)
                }
            }
        }
    }  
}
