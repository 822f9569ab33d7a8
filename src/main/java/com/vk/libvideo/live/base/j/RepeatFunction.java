/*
 * Builds the control stream for repeatWhen. Each completion waits delayMillis and then
 * resubscribes, until an optional cap is reached and a bare Throwable ends the chain.
 */
package com.vk.libvideo.live.base.j;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RepeatFunction implements Function<Observable<Object>, ObservableSource<?>> {
    private int maxRepeats;
    private int repeatCount = 0;
    private int delayMillis;

    public RepeatFunction(int delayMillis) {
        this(delayMillis, -1);
    }

    public RepeatFunction(int delayMillis, int maxRepeats) {
        this.maxRepeats = maxRepeats;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Object> objectObservable) throws Exception {
        return objectObservable.flatMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object throwable) throws Exception {
                // The post-increment means that with maxRepeats 3, counts 0 to 2 get timers and
                // the fourth completion errors. The -1 default never stops. The count lives in the
                // instance and is never reset.
                if (repeatCount++ >= maxRepeats && maxRepeats >= 0) {
                    return Observable.error(new Throwable());
                }
                Observable.just(new Object());

                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }
}
