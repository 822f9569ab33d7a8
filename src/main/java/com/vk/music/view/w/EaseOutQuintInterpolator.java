/*
 * Fast start, slow finish: t = 0.5 gives (-0.5)^5 + 1 = 0.96875, while t = 0 and t = 1 map to 0
 * and 1.
 */
package com.vk.music.view.w;

import android.view.animation.Interpolator;

/**
 * Ease-out quintic curve: (t - 1)^5 + 1.
 */
final class EaseOutQuintInterpolator implements Interpolator {
    public static final EaseOutQuintInterpolator INSTANCE = new EaseOutQuintInterpolator();

    @Override
    public final float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
