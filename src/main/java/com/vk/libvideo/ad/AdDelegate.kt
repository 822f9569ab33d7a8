/*
 * Holds the playback state of one VideoAd and reports changes through the callbacks passed at
 * construction. Callers learn the outcome through observeState. It resolves to the first AdState
 * that stateSource has or receives, or to AdState.NO_AD if none arrives within videoAd.timeout
 * seconds. Analytics go through a VideoAdTracker built from analyticsData, the ad's config and
 * sizeProvider.
 */
package com.vk.libvideo.ad

import android.content.Context
import com.vk.dto.common.AdSection
import com.vk.dto.common.VideoAd
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.video.ExoVideoSource
import com.vk.media.player.video.view.VideoTextureView
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

internal class AdDelegate(
    private val context: Context,
    private val videoAd: VideoAd,
    private val analyticsData: AdAnalyticsData,
    private val sizeProvider: () -> Pair<Int, Int>,
    private val onBannerChanged: (AdBannerData?) -> Unit,
    private val onSectionChanged: (AdSection?) -> Unit,
    private val onBannerProgress: (AdBannerData, Float, Float, Boolean, Int?) -> Unit,
    private val playerFactory: (String, ExoVideoSource) -> ExoPlayerBase,
    private val textureViewProvider: () -> VideoTextureView?,
    private val visibilityProvider: () -> Boolean
) {

    /**
     * A BehaviorSubject replays its latest value to new subscribers, so a state pushed before
     * observeState is called is still delivered.
     */
    private lateinit var stateSource: BehaviorSubject<AdState>
    private lateinit var adSection: AdSection
    private var adShown = false
    private var adFinished = false
    private lateinit var progressPoints: Set<Float>
    private var bannerData: AdBannerData? = null
    private var visible = false
    /**
     * Built on first access with Kotlin's default synchronized lazy, so at most one tracker exists
     * per delegate.
     */
    private val adTracker by lazy { VideoAdTracker(analyticsData, videoAd.adConfig, sizeProvider) }

    private fun setSection(section: AdSection?) {
    }

    fun setVolume(volume: Float) {
    }

    private fun setRedirectButtonText(text: String) {
    }

    fun setProgress(progress: Float) {
    }

    fun isSectionAllowed(section: AdSection, progress: Float? = null): Boolean {
        return false
    }

    fun getProgressPointsArray(): FloatArray {
        return emptyList<Float>().toFloatArray()
    }

    fun getBannerData(): AdBannerData? {
        return bannerData
    }

    fun isVisible(): Boolean {
        return visible
    }

    fun show() {
    }

    fun dismiss() {
    }

    fun hide() {
    }

    fun pause() {
    }

    fun resume() {
    }

    fun release() {
    }

    fun reset() {
    }

    fun observeState(): Single<AdState> {
        // take ends the stream after the timeout, firstElement keeps only the first state, and
        // toSingle turns an empty result into NO_AD. For example, with a timeout of 5, a state
        // pushed at 2 seconds is returned, and nothing by 5 seconds yields NO_AD.
        return stateSource.take(videoAd.timeout, TimeUnit.SECONDS).firstElement().toSingle(AdState.NO_AD)
    }
}
