/*
 * Accepts a batch of model replacements for models of type T or its subtypes.
 */
package com.vk.im.engine.internal.storage;

import com.vk.im.engine.internal.storage.models.StorageModelReplacement;

import java.util.Collection;

public interface StorageTrigger<T> {

    void replace(Collection<? extends StorageModelReplacement<? extends T>> modelReplacements);
}
