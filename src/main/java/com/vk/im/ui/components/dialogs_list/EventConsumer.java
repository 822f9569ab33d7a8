/*
 * Receives every engine event and maps it onto one presenter call, telling the kinds apart with
 * instanceof. Typing start and end go to the composing handlers with the dialog and member, and
 * profile updates are applied directly. Count updates are kept only for BUSINESS_NOTIFY, and the
 * listed dialog and message events all collapse into invalidateAll. Any other event type is
 * ignored.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;

import com.vk.im.engine.events.Event;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.events.OnDialogOrderUpdateEvent;
import com.vk.im.engine.events.OnDialogUpdateEvent;
import com.vk.im.engine.events.OnDialogsCountUpdateEvent;
import com.vk.im.engine.events.OnMsgAddEvent;
import com.vk.im.engine.events.OnMsgDeleteEvent;
import com.vk.im.engine.events.OnMsgEditEvent;
import com.vk.im.engine.events.OnMsgReadEvent;
import com.vk.im.engine.events.OnMsgSendEvent;
import com.vk.im.engine.events.OnMsgUpdateEvent;
import com.vk.im.engine.events.OnProfilesUpdateEvent;
import com.vk.im.engine.events.OnTypingBeginEvent;
import com.vk.im.engine.events.OnTypingEndEvent;
import com.vk.im.engine.models.dialogs.DialogsFilter;

import io.reactivex.functions.Consumer;

/**
 * Turns the engine's events into the dialogs list's updates: a changed dialog or message re-reads
 * the list from the cache, typing marks the dialog, new profiles and counters are applied.
 */
class EventConsumer implements Consumer<Event> {

    /**
     * The only state held; every event is handed to this presenter.
     */
    @NonNull
    private final DialogsListPresenter presenter;

    EventConsumer(@NonNull DialogsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Event event) {
        // Passed on unchanged as the origin to updateCount and invalidateAll.
        final Object origin = event.changerTag;
        if (event instanceof OnTypingBeginEvent) {
            final OnTypingBeginEvent e = (OnTypingBeginEvent) event;
            presenter.invalidateComposingBegin(e.dialogId, e.member);
        } else if (event instanceof OnTypingEndEvent) {
            final OnTypingEndEvent e = (OnTypingEndEvent) event;
            presenter.invalidateComposingEnd(e.dialogId, e.member);
        } else if (event instanceof OnProfilesUpdateEvent) {
            presenter.applyProfiles(((OnProfilesUpdateEvent) event).getProfiles());
        } else if (event instanceof OnDialogsCountUpdateEvent) {
            final OnDialogsCountUpdateEvent e = (OnDialogsCountUpdateEvent) event;
            // Counts for other filters are dropped.
            if (e.getFilter() == DialogsFilter.BUSINESS_NOTIFY) {
                presenter.updateCount(origin, e.getCount());
            }
        } else if (event instanceof OnCacheInvalidateEvent
                || event instanceof OnDialogUpdateEvent
                || event instanceof OnDialogOrderUpdateEvent
                || event instanceof OnMsgAddEvent
                || event instanceof OnMsgUpdateEvent
                || event instanceof OnMsgEditEvent
                || event instanceof OnMsgDeleteEvent
                || event instanceof OnMsgReadEvent
                || event instanceof OnMsgSendEvent) {
            // One full reload covers every kind of dialog or message change listed here; an event
            // type missing from the list gets no reload.
            presenter.invalidateAll(origin);
        }
    }
}
