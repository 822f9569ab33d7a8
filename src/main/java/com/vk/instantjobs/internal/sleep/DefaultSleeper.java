/*
 * Sleeper that blocks the calling thread through Thread.sleep.
 */
package com.vk.instantjobs.internal.sleep;

import androidx.annotation.AnyThread;
import androidx.annotation.RestrictTo;

@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DefaultSleeper implements Sleeper {

  @Override
  public void sleep(long millis) throws InterruptedException {
    // Zero or negative delays return at once and never reach Thread.sleep, which rejects negative
    // values.
    if (millis > 0) {
      Thread.sleep(millis);
    }
  }
}
