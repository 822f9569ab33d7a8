/*
 * Writes a caller-built SparseArray of emails into the emails storage taken from the environment,
 * then returns that same array as the merge result. There is no empty check, so storage receives
 * whatever values the array holds, even none.
 */
package com.vk.im.engine.internal.k.b;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.vk.core.extensions.SparseArrayExtensions;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.k.MergeTask;
import com.vk.im.engine.models.emails.Email;

/**
 * Merge emails to cache
 */

public final class EmailsMergeTask extends MergeTask<SparseArray<Email>>
{
    @NonNull
    private final SparseArray<Email> emails;

    public EmailsMergeTask(@NonNull SparseArray<Email> emails)
    {
        this.emails = emails;
    }

    @Override
    protected SparseArray<Email> doExecute(@NonNull ImEnvironment env)
    {
        env.getStorageManager().getEmailsStorage().put(SparseArrayExtensions.values(emails));
        return emails;
    }
}
