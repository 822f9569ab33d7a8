/*
 * Produces a storage trigger for a given model class.
 */
package com.vk.im.engine.internal.storage;

public interface StorageTriggerFactory {

    <T> StorageTrigger<T> create(Class<T> clazz);
}
