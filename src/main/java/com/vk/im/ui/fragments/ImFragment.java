/*
 * Base fragment that ties registered components and RxJava disposables to the fragment lifecycle.
 * Resuming or being shown starts each component, and pausing or being hidden stops them.
 * Configuration changes are forwarded to every component. When the view is destroyed, destroyView
 * runs on each component and the disposables are cleared; when the fragment is destroyed, each
 * component is destroyed and the set is emptied. A LinkedHashSet notifies each component once, in
 * registration order.
 */
package com.vk.im.ui.fragments;

import android.content.res.Configuration;

import com.vk.core.fragments.FragmentImpl;
import com.vk.im.ui.q.Component;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ImFragment extends FragmentImpl {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Set<Component> components = new LinkedHashSet<>();

    public ImFragment() {
    }

    /**
     * Adds to the disposables of the fragment passed as other, which need not be this one, so the
     * subscription ends when that fragment's view is destroyed.
     */
    protected final void addDisposable(Disposable disposable, ImFragment other) {
        other.disposables.add(disposable);
    }

    /**
     * Registers into the other fragment's set; registering the same component twice has no effect.
     */
    protected final void registerComponent(Component component, ImFragment other) {
        other.components.add(component);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Iterator iterator = this.components.iterator();

        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            component.onConfigurationChanged(newConfig);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Iterator iterator = this.components.iterator();

        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            component.destroy();
        }

        // Components survive onDestroyView but are dropped here, so later lifecycle calls reach
        // none of them.
        this.components.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Iterator iterator = this.components.iterator();

        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            component.destroyView();
        }

        // Clear disposes what is held but leaves the container usable, so subscriptions added for
        // a recreated view are still accepted.
        this.disposables.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Iterator iterator;
        Component component;
        if (hidden) {
            iterator = this.components.iterator();

            while (iterator.hasNext()) {
                component = (Component) iterator.next();
                component.stop();
            }
        } else {
            iterator = this.components.iterator();

            while (iterator.hasNext()) {
                component = (Component) iterator.next();
                component.start();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Iterator iterator = this.components.iterator();

        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            component.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Iterator iterator = this.components.iterator();

        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            component.start();
        }

    }
}
