/*
 * Stateless RxJava Consumer singleton that casts each value to Throwable and passes it to
 * ControlsHolder.onError.
 */
package com.vk.music.view.controls;

import io.reactivex.functions.Consumer;

public final class ErrorConsumer implements Consumer {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() {

    }

    @Override
    public final void accept(final Object o) {
        ControlsHolder.onError((Throwable) o);
    }
}
