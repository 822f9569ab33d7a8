/*
 * Stateless singleton function that casts its input to View and returns whatever
 * ControlsHolder.createFlyAnimator builds for it.
 */
package com.vk.music.view.controls;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ViewFunction implements Function1 {
    public static final ViewFunction INSTANCE = new ViewFunction();

    private ViewFunction() {

    }

    @Override
    public final Object invoke(final Object o) {
        return ControlsHolder.createFlyAnimator((View) o);
    }
}
