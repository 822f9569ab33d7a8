/*
 * Reacts to engine events for one chat fragment, filtered by the peer id given at construction. A
 * dialog update passes that peer's dialog to the fragment. A failed message or failed typing event
 * for the same peer reloads from the network. Any other event type is ignored, and accept only
 * delegates to handleEvent so the object can serve as an RxJava consumer.
 */
package com.vk.im.ui.fragments;

import com.vk.im.engine.events.Event;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.events.OnDialogUpdateEvent;
import com.vk.im.engine.events.OnMsgFailedEvent;
import com.vk.im.engine.events.OnTypingFailedEvent;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.dialogs.Dialog;

import io.reactivex.functions.Consumer;

public final class EventConsumer implements Consumer<Event> {
    private final ChatFragment fragment;
    private int peerId;

    public EventConsumer(int peerId, ChatFragment fragment) {
        this.peerId = peerId;
        this.fragment = fragment;
    }

    public void handleEvent(Event event) {
        if (event instanceof OnDialogUpdateEvent) {
            // The dialog is looked up by this consumer's peer id; if nothing comes back, the
            // update is dropped.
            Dialog dialog = ((OnDialogUpdateEvent) event).getDialogs().getValue(this.peerId);
            if (dialog != null) {
                this.fragment.onDialogUpdate(dialog);
                return;
            }
            return;
        }
        if (event instanceof OnCacheInvalidateEvent) {
            // Cache invalidation is not filtered by peer, so it reloads from cache whatever the
            // peer id is.
            this.fragment.reload(Source.CACHE);
        } else if (event instanceof OnMsgFailedEvent) {
            if (((OnMsgFailedEvent) event).dialogId == this.peerId) {
                this.fragment.reload(Source.NETWORK);
            }
        } else if ((event instanceof OnTypingFailedEvent) && ((OnTypingFailedEvent) event).getDialogId() == this.peerId) {
            this.fragment.reload(Source.NETWORK);
        }
    }

    @Override
    public void accept(Event event) {
        handleEvent(event);
    }
}
