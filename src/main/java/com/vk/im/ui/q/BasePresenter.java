/*
 * Holds at most one view controller and turns the host's calls into protected hooks that
 * subclasses override. Every public entry point is final, so subclasses cannot change the order in
 * which those hooks run.
 */
package com.vk.im.ui.q;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

/**
 * A screen's logic that drives one view controller (V) at a time and follows its host's
 * lifecycle: the host calls attachView/detachView and start, resume, pause, stop, destroy.
 */
@UiThread
public abstract class BasePresenter<V> {

    @Nullable
    private V vc;

    public final void attachView(@NonNull V vc) {
        // Attaching a new controller first detaches the old one, so onDetachView always runs for
        // it before onAttachView sees the new one.
        if (this.vc != null) {
            detachView();
        }
        this.vc = vc;
        onAttachView(vc);
    }

    public final void detachView() {
        final V current = vc;
        // The hook runs while vc still holds the controller, so getVc inside onDetachView still
        // returns it; a second detachView does nothing.
        if (current != null) {
            onDetachView(current);
            vc = null;
        }
    }

    @Nullable
    public final V getVc() {
        return vc;
    }

    @Nullable
    public final V getView() {
        return vc;
    }

    public final boolean hasVc() {
        return vc != null;
    }

    public final void start() {
        onStart();
    }

    public final void resume() {
        onResume();
    }

    public final void pause() {
        onPause();
    }

    public final void stop() {
        onStop();
    }

    public final void destroy() {
        // The controller is detached before onDestroy, so onDestroy runs with getVc returning
        // null.
        detachView();
        onDestroy();
    }

    protected void onAttachView(@NonNull V vc) {
    }

    protected void onDetachView(@NonNull V vc) {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }
}
