package com.vk.instantjobs.components.appstate;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum AppState {
  FOREGROUND_UI,
  FOREGROUND_SERVICE,
  BACKGROUND,
  SUSPENDING,
  IDLE
}
