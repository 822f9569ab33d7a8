/*
 * Routes engine events to the dialog bar component on the UI thread. A full engine invalidation
 * reloads the state, a cache invalidation refreshes everything from the cache, and a dialog update
 * passes the updated dialogs on. Other events are dropped.
 */
package com.vk.im.ui.components.dialog_bar;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.vk.im.engine.events.Event;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.events.OnDialogUpdateEvent;
import com.vk.im.engine.events.OnImEngineInvalidateEvent;

import io.reactivex.functions.Consumer;

public final class EventConsumerImpl implements Consumer<Event>
{
    @NonNull
    private final DialogBarComponent component;

    @UiThread
    public EventConsumerImpl(@NonNull DialogBarComponent component)
    {
        this.component = component;
    }

    @Override
    @UiThread
    public void accept(@NonNull Event event)
    {
        // The checks run in order and stop at the first match, so each event drives at most one
        // component call.
        if (event instanceof OnImEngineInvalidateEvent)
        {
            component.reloadState();
        }
        else if (event instanceof OnCacheInvalidateEvent)
        {
            component.updateAllByCache();
        }
        else if (event instanceof OnDialogUpdateEvent)
        {
            component.onDialogsUpdated(((OnDialogUpdateEvent) event).getDialogs());
        }
    }
}
