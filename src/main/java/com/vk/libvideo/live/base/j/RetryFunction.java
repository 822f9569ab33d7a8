/*
 * Builds the control stream for retryWhen. Each error waits delayMillis before resubscribing, and
 * once the optional cap is passed, the original error goes downstream.
 */
package com.vk.libvideo.live.base.j;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
    private int maxRetries;
    private int retryCount = 0;
    private int delayMillis;

    public RetryFunction(int delayMillis) {
        this(delayMillis, -1);
    }

    public RetryFunction(int delayMillis, int maxRetries) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> objectObservable) throws Exception {
        return objectObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                // With maxRetries 2, the first two errors (counts 0 and 1) retry and the third is
                // passed on. A cap of 0 fails at once, and the -1 default never stops. The counter
                // is per instance.
                if (retryCount++ >= maxRetries && maxRetries >= 0) {
                    return Observable.error(throwable);
                }
                Observable.just(new Object());

                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }

}
