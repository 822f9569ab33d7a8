/*
 * Hands out a new id on every call by asking the system storage from the given StorageManager to
 * generate it; nothing is cached here.
 */
package com.vk.im.engine.internal.sequence;

import androidx.annotation.NonNull;

import com.vk.im.engine.internal.storage.StorageManager;

public class SequenceGeneratorManager
{
    @NonNull
    private final StorageManager storageManager;

    public SequenceGeneratorManager(@NonNull StorageManager storageManager)
    {
        this.storageManager = storageManager;
    }

    public int nextSequence()
    {
        return storageManager.getSystemStorage().generateId();
    }
}
