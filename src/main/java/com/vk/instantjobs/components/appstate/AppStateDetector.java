package com.vk.instantjobs.components.appstate;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface AppStateDetector {

  void addStateListener(StateListener2 stateListener);

  void removeStateListener(StateListener2 stateListener);

  AppState getState();

  interface StateListener2 {

    void onStateChanged(AppState state);
  }
}
