/*
 * Wraps Lottie's synchronous loading from a url in an Observable. The load runs on subscription,
 * on whatever scheduler the caller chooses, and emits one composition or an error.
 */
package com.vk.stickers.views.animation

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.vk.core.ui.themes.VKTheme
import com.vk.core.util.AppContextHolder
import io.reactivex.Observable

/** Loads sticker animations (Lottie's JSON at an address), cached by key for the run. */
object VKAnimationLoader {

    /** The animation at [url]; an error when there is none or it can't be read. */
    fun load(url: String?, cacheKey: String): Observable<LottieComposition> = Observable.fromCallable {
        // A null or empty url fails at once, before any loading.
        if (url.isNullOrEmpty()) throw IllegalArgumentException("no animation url")
        val result = LottieCompositionFactory.fromUrlSync(AppContextHolder.context, url, cacheKey)
        // Passes on Lottie's own error when it gives one, or else an IllegalStateException.
        result.value ?: throw (result.exception ?: IllegalStateException("no animation at $url"))
    }

    /** The cache key of an animation in a theme (each theme has its own). */
    fun cacheKey(id: String, theme: VKTheme): String = "${id}_${theme.name}"
}
