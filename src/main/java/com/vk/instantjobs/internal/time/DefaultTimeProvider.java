/*
 * Supplies both clocks straight from the platform.
 */
package com.vk.instantjobs.internal.time;

import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.RestrictTo;

@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DefaultTimeProvider implements TimeProvider {

  @Override
  public long uptimeMillis() {
    // Milliseconds since boot, not counting deep sleep, and not moved by wall-clock changes.
    return SystemClock.uptimeMillis();
  }

  @Override
  public long getCurrentTime() {
    // Wall-clock milliseconds since the epoch, which can jump when the device time is changed.
    return System.currentTimeMillis();
  }

}
