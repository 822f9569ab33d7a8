package com.vk.music.view.w;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * {@link Scroller} that uses either a decelerating interpolator or an ease-out quintic one.
 */
public final class AudioPlayerFixedSpeedScrollerHelper extends Scroller {
    public AudioPlayerFixedSpeedScrollerHelper(Context context, boolean isUnlimited) {
        // An unlimited scroller decelerates; otherwise it uses the shared quintic ease-out curve.
        super(context, isUnlimited ? new DecelerateInterpolator() : EaseOutQuintInterpolator.INSTANCE);
    }
}
