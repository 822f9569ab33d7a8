/*
 * Exposes the current AppState and lets StateListener callbacks be added and removed to receive
 * onStateChanged with a state.
 */
package com.vk.instantjobs.components.appstate;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface AppStateDetector {

  void addStateListener(StateListener stateListener);

  void removeStateListener(StateListener stateListener);

  AppState getState();

  interface StateListener {

    void onStateChanged(AppState state);
  }
}
