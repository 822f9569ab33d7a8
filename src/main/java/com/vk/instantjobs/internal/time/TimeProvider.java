/*
 * Supplies two clocks: uptime milliseconds and current wall-clock time.
 */
package com.vk.instantjobs.internal.time;

import androidx.annotation.AnyThread;
import androidx.annotation.RestrictTo;

@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface TimeProvider {

  long uptimeMillis();

  long getCurrentTime();
}
