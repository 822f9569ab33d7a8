/*
 * Schedules a tagged Runnable after a delay and returns its Future; marked as callable from any
 * thread.
 */
package com.vk.instantjobs.components.async;

import androidx.annotation.AnyThread;
import androidx.annotation.RestrictTo;

import java.util.concurrent.Future;

@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface AsyncExecutor {

  Future<?> schedule(Runnable command, String tag, long delay);
}
