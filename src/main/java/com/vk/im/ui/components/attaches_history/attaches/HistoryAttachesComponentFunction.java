/*
 * apply passes each value straight to the wrapped Function1 and returns its result, with no casts
 * or null checks of its own.
 */
package com.vk.im.ui.components.attaches_history.attaches;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

// Adapts a Kotlin function to an Rx Function.
final class HistoryAttachesComponentFunction implements Function {
    HistoryAttachesComponentFunction(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object value) {
        return this.function.invoke(value);
    }

    private final Function1 function;
}
