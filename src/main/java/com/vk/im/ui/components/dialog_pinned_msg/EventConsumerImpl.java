/*
 * Routes engine events to the pinned-message dialog component. As an RxJava Consumer, each
 * accepted event goes through dispatchEvent, which tests its type and calls the matching component
 * handler. For dialog and profile updates it unwraps the event's payload before the call.
 */
package com.vk.im.ui.components.dialog_pinned_msg;

import androidx.annotation.UiThread;

import com.vk.im.engine.events.Event;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.events.OnDialogUpdateEvent;
import com.vk.im.engine.events.OnImEngineInvalidateEvent;
import com.vk.im.engine.events.OnProfilesUpdateEvent;

import io.reactivex.functions.Consumer;

/**
 * Имплементация EventConsumer'а диалога закрепленного сообщения
 */
@UiThread
public final class EventConsumerImpl implements Consumer<Event> {
    // Компонент
    private final DialogPinnedMsgComponent component;

    public EventConsumerImpl(DialogPinnedMsgComponent component) {
        this.component = component;
    }

    /**
     * The checks run in order and only the first matching type is handled; an event of any other
     * type is ignored with no call made.
     */
    public void dispatchEvent(Event event) {
        if (event instanceof OnImEngineInvalidateEvent) {
            component.onImEngineInvalidate();
        } else if (event instanceof OnCacheInvalidateEvent) {
            component.onCacheInvalidate();
        } else if (event instanceof OnDialogUpdateEvent) {
            // The dialogs payload is passed together with the event's changerTag.
            component.onDialogUpdate(((OnDialogUpdateEvent) event).getDialogs(), event.changerTag);
        } else if (event instanceof OnProfilesUpdateEvent) {
            component.onProfilesUpdate(((OnProfilesUpdateEvent) event).getProfiles());
        }
    }

    /**
     * RxJava entry point, so the consumer can be passed straight to a subscription; it adds
     * nothing beyond dispatchEvent, which can also be called directly.
     */
    @Override
    public void accept(Event event) {
        dispatchEvent(event);
    }
}
