/*
 * Factory whose create returns null for every requested class, used through one shared INSTANCE
 * since the constructor is private.
 */
package com.vk.im.engine.internal.storage_trigger_impl;

import com.vk.im.engine.internal.storage.StorageTrigger;
import com.vk.im.engine.internal.storage.StorageTriggerFactory;

public final class StorageTriggerFactoryNoOp implements StorageTriggerFactory {

    public static final StorageTriggerFactoryNoOp INSTANCE = new StorageTriggerFactoryNoOp();

    private StorageTriggerFactoryNoOp() {
    }

    @Override
    public <T> StorageTrigger<T> create(Class<T> cls) {
        return null;
    }
}
