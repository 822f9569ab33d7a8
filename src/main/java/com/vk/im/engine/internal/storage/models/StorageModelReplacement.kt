package com.vk.im.engine.internal.storage.models

/**
 * Pairs a stored model's previous value (null when it is new) with its updated value.
 */
data class StorageModelReplacement<T : Any>(
    val oldValue: T?,
    val newValue: T
)
