/*
 * Event bus that broadcasts engine events to subscribers through a serialized Rx PublishSubject.
 * Publishers stamp each event with its cause before emitting it, and subscribers receive only
 * events published after they subscribe.
 */
package com.vk.im.engine.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.events.Event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;

/**
 * Шина событий
 */
public class EventBus {

    private final Subject<Event> subj;

    {
        // toSerialized lets publish be called from several threads without overlapping onNext
        // calls on the subject.
        subj = PublishSubject.<Event>create().toSerialized();
    }

    public EventBus() {
    }

    public Observable<Event> observe() {
        return subj;
    }

    /**
     * @param cause event initiator
     */
    public void publish(@Nullable Object cause, @NonNull Event event) {
        event.setCause(cause);
        subj.onNext(event);
    }

    /**
     * @param cause event initiator
     */
    public void publish(@Nullable Object cause, @NonNull Collection<Event> events) {
        // Events are emitted one by one in the collection's iteration order, each tagged with the
        // same cause.
        for (Event event : events) {
            event.setCause(cause);
            subj.onNext(event);
        }
    }
}
