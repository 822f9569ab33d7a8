/*
 * Callable whose call does nothing and returns Unit, shared as INSTANCE so GenericUploader can
 * build a FutureTask that completes as soon as it runs.
 */
package com.vk.im.engine.internal.upload;

import java.util.concurrent.Callable;

import kotlin.Unit;

final class GenericUploaderNoOpTask<V> implements Callable {

    public static final GenericUploaderNoOpTask INSTANCE = new GenericUploaderNoOpTask<>();

    GenericUploaderNoOpTask() {
    }

    @Override
    public Object call() {
        invoke();
        return Unit.INSTANCE;
    }

    public final void invoke() {
    }
}
