/*
 * Static helpers that put a Disposable into a Component's disposables or into a given
 * CompositeDisposable.
 */
package com.vk.im.ui.q;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public final class ComponentExt {
    public static final void addTo(Disposable src, com.vk.im.ui.q.Component component) {
        component.addDisposable(src);
    }

    public static final void addTo(Disposable src, CompositeDisposable compositeDisposable) {
        compositeDisposable.add(src);
    }

}
