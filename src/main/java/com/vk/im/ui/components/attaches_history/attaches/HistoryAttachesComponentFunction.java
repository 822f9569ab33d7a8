package com.vk.im.ui.components.attaches_history.attaches;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

// Adapts a Kotlin function to an Rx Function.
final class HistoryAttachesComponentFunction implements Function {
    HistoryAttachesComponentFunction(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object p1) {
        return this.function.invoke(p1);
    }

    private final Function1 function;
}
