/*
 * Enumerates the app states a detector can report, from UNKNOWN to RELEASED.
 */
package com.vk.instantjobs.components.appstate;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum AppState {
  UNKNOWN,
  FOREGROUND,
  BACKGROUND_RUNNING,
  BACKGROUND_STOPPED,
  RELEASED
}
