/*
 * Base UI component with a fragment-like lifecycle: subclasses override the protected on* hooks,
 * while callers drive the public final methods createView, start, resume, stop, destroyView and
 * destroy. The class tracks whether the view exists and whether start and resume have run, and it
 * holds Rx disposables that destroyView clears. All the createView overloads funnel into the
 * LayoutInflater version, which stores the view that onCreateView returns.
 */
package com.vk.im.ui.q;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Соответствие Fragment:
 * onCreate          = create
 * onCreateView      = createView
 * onResume          = resume
 * onDestroyView     = destroyView
 * onStop            = stop
 * onStart           = start
 */
public class Component {
    /**
     * Cleared by clearDisposables and by destroyView, so subscriptions added through addDisposable
     * live only until the view is torn down.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable stopDisposables = new CompositeDisposable();
    private @Nullable
    View view;
    private boolean viewCreated = false;
    private boolean started = false;
    private boolean resumed = false;

    public final View createView(@NonNull Context context, @NonNull ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return createView(context, parent, null, savedInstanceState);
    }

    public final View createView(@NonNull Context context, @NonNull ViewGroup parent, @Nullable ViewStub viewStub, @Nullable Bundle savedInstanceState) {
        return createView(LayoutInflater.from(context), parent, viewStub, savedInstanceState);
    }

    /**
     * Every other overload ends here, after getting a LayoutInflater from the given context or
     * from the parent's context.
     */
    public final View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable ViewStub viewStub, @Nullable Bundle savedInstanceState) {
        view = onCreateView(inflater, parent, viewStub, savedInstanceState);
        viewCreated = true;
        return view;
    }

    public final View createView(@NonNull ViewGroup parent, @Nullable Bundle savedState) {
        return createView(parent.getContext(), parent, savedState);
    }

    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable ViewStub viewStub, @Nullable Bundle savedState) {
        return null;
    }

    public void create(@Nullable Bundle savedState) {
        onCreate(savedState);
    }

    protected void onCreate(@Nullable Bundle savedState) {

    }

    public void restore(Bundle savedState) {
        onRestore(savedState);
    }

    protected void onRestore(@NonNull Bundle savedState) {

    }

    public final void clearDisposables() {
        disposables.clear();
    }

    public final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * The hook runs before resumed is set, so isResumed still returns false inside onResume.
     */
    public final void resume() {
        onResume();
        resumed = true;
    }

    protected void onResume() {

    }

    public final void destroyView() {
        // The view is dropped before onDestroyView runs, so getView returns null inside that
        // hook.
        view = null;
        // Subscriptions are disposed before onDestroyView runs, so the hook runs with none of them
        // still active.
        disposables.clear();

        onDestroyView();

        viewCreated = false;
    }

    protected void onDestroyView() {

    }

    /**
     * Repeated calls are ignored until stop runs; for example, the calls start, start, stop run
     * onStart once and onStop once.
     */
    public final void start() {
        if (started) {
            return;
        }

        onStart();
        started = true;
    }

    protected void onStart() {

    }

    /**
     * Does nothing unless start ran before it, and the stop-scoped disposables are cleared before
     * onStop runs.
     */
    public final void stop() {
        if (!started) {
            return;
        }

        stopDisposables.clear();

        onStop();
        started = false;
    }

    protected void onStop() {

    }


    @Nullable
    public View getView() {
        return view;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only forwards to onDestroy; it neither clears disposables nor resets any flag.
     */
    public final void destroy() {
        onDestroy();
    }

    protected void onDestroy() {

    }
}
