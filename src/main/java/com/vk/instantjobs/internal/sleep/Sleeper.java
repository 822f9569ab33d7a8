/*
 * Contract for blocking a given number of milliseconds, which may end early with
 * InterruptedException.
 */
package com.vk.instantjobs.internal.sleep;

import androidx.annotation.AnyThread;
import androidx.annotation.RestrictTo;

@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Sleeper {

  void sleep(long millis) throws InterruptedException;
}
