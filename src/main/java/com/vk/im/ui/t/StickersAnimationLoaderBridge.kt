/*
 * Loads a sticker's Lottie animation for the engine, first from the sticker's own animation URL.
 * If that load fails, it fetches the sticker's stock item from the store, records it and retries
 * with the animation found there. The work runs on ImExecutors.scheduler and results arrive on the
 * Android main thread. onAnimationUrl is called only on that fallback path.
 */
package com.vk.im.ui.t

import android.content.res.Resources
import com.airbnb.lottie.LottieComposition
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.store.StoreGetStickerStockItemByStickerId
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.RxUtil
import com.vk.dto.stickers.StickerAnimation
import com.vk.dto.stickers.StickerStockItem
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.j.StickersAnimationLoader
import com.vk.im.engine.models.Sticker
import com.vk.stickers.Stickers
import com.vk.stickers.views.animation.VKAnimationLoader
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers

object StickersAnimationLoaderBridge : StickersAnimationLoader {

    override fun loadAnimation(
            sticker: Sticker,
            resources: Resources,
            onAnimationUrl: ((String) -> Unit)?): Observable<LottieComposition> {
        // The cache key depends on both the sticker id and the current theme. The fallback builds
        // its key the same way.
        return VKAnimationLoader
                .load(sticker.getAnimationUrl(true),
                        VKAnimationLoader.cacheKey(sticker.id.toString(), VKThemeHelper.currentTheme()))
                .onErrorResumeNext(StickerAnimationSource(sticker, onAnimationUrl ?: {}, resources))
                .subscribeOn(ImExecutors.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The cast fails the stream if the response is not a StickerStockItem. StockItemConsumer runs
     * before the mapper.
     */
    private fun loadStockAnimation(sticker: Sticker, onAnimationUrl: (String) -> Unit): Observable<Sticker> {
        return StoreGetStickerStockItemByStickerId(sticker.id).toObservable()
                .cast(StickerStockItem::class.java)
                .doOnNext(StockItemConsumer(onAnimationUrl))
                .map(StickerAnimationMapper(sticker))
    }


    // Loads the stock item for the sticker first, then the animation of the updated sticker.
    private class StickerAnimationSource(
            private val sticker: Sticker,
            private val onAnimationUrl: (String) -> Unit,
            private val resources: Resources
    ) : ObservableSource<LottieComposition> {

        /**
         * The stock item is loaded first. The animation is then loaded once, without this fallback,
         * for the sticker copy that carries the fetched animation, and that result goes to the
         * same observer. Errors from
         * the stock step go to RxUtil.errorConsumer(), not to this observer.
         */
        override fun subscribe(observer: Observer<in LottieComposition>) {
            loadStockAnimation(sticker, onAnimationUrl)
                    .subscribe({ stickerWithAnimation ->
                                VKAnimationLoader
                                        .load(stickerWithAnimation.getAnimationUrl(true),
                                                VKAnimationLoader.cacheKey(stickerWithAnimation.id.toString(), VKThemeHelper.currentTheme()))
                                        .subscribeOn(ImExecutors.scheduler)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(observer)
                            },
                            RxUtil.errorConsumer())
        }
    }

    private class StockItemConsumer(
            private val onAnimationUrl: (String) -> Unit
    ) : Consumer<StickerStockItem> {
        override fun accept(stockItem: StickerStockItem) {
            // This runs before StickerAnimationMapper, so the stock item is stored even when the
            // mapper then rejects its animation.
            Stickers.updateStockItem(stockItem)

            // The callback fires only when the stock item has an animation URL for its stickerId.
            stockItem.getAnimationUrl(stockItem.stickerId)?.let {
                onAnimationUrl.invoke(it)
            }
        }
    }

    /**
     * The sticker is looked up by the stock item's stickerId. A missing sticker or animation
     * becomes an empty StickerAnimation, and an invalid animation raises
     * VKApiIllegalResponseException, which ends at RxUtil.errorConsumer().
     */
    private class StickerAnimationMapper(val sticker: Sticker) : Function<StickerStockItem, Sticker> {
        override fun apply(stockItem: StickerStockItem): Sticker {
            val item = stockItem.findSticker(stockItem.stickerId)
            val animationStickerItem = item?.animation ?: StickerAnimation()
            if (animationStickerItem.isValid) {
                // Only the animation changes; the rest of the original sticker is kept.
                return sticker.copy(animation = animationStickerItem)
            }
            throw VKApiIllegalResponseException("Unexpected item - $animationStickerItem")
        }
    }
}
