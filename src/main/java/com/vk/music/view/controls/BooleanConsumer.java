/*
 * Stateless RxJava Consumer singleton that casts each emitted value to Boolean and forwards it to
 * ControlsHolder.onBooleanResult.
 */
package com.vk.music.view.controls;

import io.reactivex.functions.Consumer;

public final class BooleanConsumer implements Consumer {
    public static final BooleanConsumer INSTANCE = new BooleanConsumer();

    private BooleanConsumer() {

    }

    @Override
    public final void accept(final Object o) {
        ControlsHolder.onBooleanResult((Boolean) o);
    }
}
