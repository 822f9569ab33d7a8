/*
 * Turns engine events into reload or update calls on a MsgViewContentComponent. It implements an
 * Rx Consumer, so a subscription can hand events straight to it.
 */
package com.vk.im.ui.components.msg_view.content

import androidx.annotation.UiThread
import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.models.Source
import io.reactivex.functions.Consumer

@UiThread
internal class EventConsumerImpl(
        private val component: MsgViewContentComponent
) : Consumer<Event> {

    override fun accept(t: Event) {
        handleEvent(t)
    }

    fun handleEvent(event: Event) {
        // Event types not matched here fall through and are ignored.
        when (event) {
            is OnImEngineInvalidateEvent -> component.reloadAll()
            is OnCacheInvalidateEvent -> component.reload(Source.CACHE)
            is OnProfilesUpdateEvent -> component.updateProfiles(event.profiles)
            is OnMsgUpdateEvent -> component.updateMsgs(event.msgIds[component.dialog.id])
        }
    }
}
