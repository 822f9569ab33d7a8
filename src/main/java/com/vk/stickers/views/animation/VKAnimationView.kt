/*
 * Adds to LottieAnimationView loading by url and cache key, and a sticker version that loops
 * forever and is cached by sticker id. Two helpers rewind the animation and play it once or in a
 * loop.
 */
package com.vk.stickers.views.animation

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/** An animation (Lottie's JSON) loaded from an address and played. */
class VKAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LottieAnimationView(context, attrs) {

    /**
     * Loads the animation at [url], cached under [cacheKey], and plays it [repeatCount] more times
     * after the first (at once when [autoPlay]).
     */
    fun loadAnimation(url: String, cacheKey: String, autoPlay: Boolean, repeatCount: Int) {
        setAnimationFromUrl(url, cacheKey)
        this.repeatCount = repeatCount
        if (autoPlay) playAnimation()
    }

    /** A sticker's animation, played over and over. */
    fun loadAnimation(url: String?, autoPlay: Boolean, stickerId: Int) {
        // A null url leaves the view as it was.
        url ?: return
        // The cache key is "sticker" followed by the id, so sticker 42 is cached under
        // "sticker42".
        loadAnimation(url, "sticker$stickerId", autoPlay, com.airbnb.lottie.LottieDrawable.INFINITE)
    }

    /** Readies the animation set last to play from its start. */
    fun prepareAnimation() {
        cancelAnimation()
        // Cancels first and then sets progress to 0, so the next play starts at the first frame.
        progress = 0f
    }

    /** Plays the animation from where it is; [loop]: over and over. */
    fun play(loop: Boolean) {
        // repeatCount 0 plays once; INFINITE loops until the animation is cancelled.
        repeatCount = if (loop) com.airbnb.lottie.LottieDrawable.INFINITE else 0
        playAnimation()
    }
}
