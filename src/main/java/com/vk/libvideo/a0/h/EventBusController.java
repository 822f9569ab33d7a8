/*
 * Process-wide event bus. One lazily created instance holds a PublishProcessor that post feeds and
 * that every subscribe call filters. A subscriber gets only objects posted after it subscribed,
 * and only those whose exact runtime class equals the requested class, cast to that type. Each
 * subscribe call builds its own independent chain and returns the Disposable for it.
 */
package com.vk.libvideo.a0.h;

import com.vk.log.L;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.PublishProcessor;

public class EventBusController {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no other thread sees a
     * partly built instance.
     */
    private static volatile EventBusController instance;
    private final PublishProcessor processor = PublishProcessor.create();

    private EventBusController() {
    }

    public static EventBusController getInstance() {
        if (instance == null) {
            synchronized (EventBusController.class) {
                if (instance == null) {
                    instance = new EventBusController();
                }
            }
        }
        return instance;
    }

    public <T> Disposable subscribe(final Class<T> clazz, Consumer<T> consumer) {
        return processor
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        // The match is on the exact class, so a posted subclass instance is not
                        // delivered to a subscriber that asked for its superclass.
                        return o.getClass().equals(clazz);
                    }
                })
                .map(new Function<Object, T>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public T apply(Object o) throws Exception {
                        return (T) o;
                    }
                })

                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        L.error("EVENTBUS_SERVICE", "eventbus error: " + e);
                    }
                })
                .onBackpressureBuffer().subscribe(consumer);
    }

    public void post(Object data) {
        if (processor != null) {
            // With no scheduler in the chain, current subscribers receive the item synchronously
            // on the posting thread.
            processor.onNext(data);
        }
    }

}
