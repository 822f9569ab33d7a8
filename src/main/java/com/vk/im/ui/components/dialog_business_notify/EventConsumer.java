/*
 * Maps engine events to the business-notify component. Both engine and cache invalidation make it
 * reload from the cache, and a dialog update hands over the updated dialogs as if they had just
 * been loaded. Any other event is ignored.
 */
package com.vk.im.ui.components.dialog_business_notify;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.vk.im.engine.events.Event;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.events.OnDialogUpdateEvent;
import com.vk.im.engine.events.OnImEngineInvalidateEvent;
import com.vk.im.engine.models.Source;

import io.reactivex.functions.Consumer;

@UiThread
public final class EventConsumer implements Consumer<Event>
{
    private final DialogBusinessNotifyComponent component;


    public EventConsumer(DialogBusinessNotifyComponent component)
    {
        this.component = component;
    }

    @Override
    public void accept(@NonNull Event event)
    {
        if (event instanceof OnImEngineInvalidateEvent)
        {
            // An engine invalidation reloads from the cache, not the network, exactly like the
            // cache invalidation branch below.
            component.reload(Source.CACHE);
        }
        else if (event instanceof OnCacheInvalidateEvent)
        {
            component.reload(Source.CACHE);
        }
        else if (event instanceof OnDialogUpdateEvent)
        {
            component.onDialogsLoaded(((OnDialogUpdateEvent) event).getDialogs());
        }
    }
}
