/*
 * Routes engine events to the dialog header actions component, calling the matching handler for
 * four event types and ignoring every other event.
 */
package com.vk.im.ui.components.dialog_header.actions;

import androidx.annotation.UiThread;

import com.vk.im.engine.events.Event;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.events.OnDialogUpdateEvent;
import com.vk.im.engine.events.OnDialogsDeleteForAllFlagUpdateEvent;
import com.vk.im.engine.events.OnImEngineInvalidateEvent;

import io.reactivex.functions.Consumer;

/**
 * Marked for the UI thread, since each branch calls straight into the component.
 */
@UiThread
public final class EventConsumerImpl implements Consumer<Event> {
    private final DialogHeaderActionsComponent component;

    public EventConsumerImpl(DialogHeaderActionsComponent dialogHeaderActionsComponent) {
        this.component = dialogHeaderActionsComponent;
    }

    /**
     * Checks each event type in turn and stops at the first match; dialog updates pass only the
     * updated dialogs, and the delete-for-all update passes only its boolean, so the component
     * never receives the event objects.
     */
    public void accept(Event event) {
        if (event instanceof OnImEngineInvalidateEvent) {
            this.component.onEngineInvalidate();
        } else if (event instanceof OnCacheInvalidateEvent) {
            this.component.onCacheInvalidate();
        } else if (event instanceof OnDialogUpdateEvent) {
            this.component.onDialogsUpdate(((OnDialogUpdateEvent) event).getDialogs());
        } else if (event instanceof OnDialogsDeleteForAllFlagUpdateEvent) {
            this.component.onDeleteForAllFlagUpdate(((OnDialogsDeleteForAllFlagUpdateEvent) event).isDeleteForAll());
        }
    }
}
