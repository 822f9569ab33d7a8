/*
 * Base for tasks run against an ImEnvironment; execute only forwards to the subclass's doExecute.
 */
package com.vk.im.engine.internal.k;

import androidx.annotation.NonNull;

import com.vk.im.engine.ImEnvironment;

public abstract class MergeTask<T>
{
    public final T execute(@NonNull ImEnvironment env)
    {
        return doExecute(env);
    }

    protected abstract T doExecute(@NonNull ImEnvironment env);
}
