/*
 * Abstract base that implements every VideoUIEventListener callback with no effect, so a subclass
 * overrides only the ones it needs. Five callbacks forward to VideoUIEventListener.Defaults, whose
 * bodies are empty as well; the rest are empty here. It declares no abstract method, yet it must
 * be subclassed because the class is abstract.
 */
package com.vk.libvideo.autoplay;

import com.google.android.exoplayer2.text.Cue;
import com.vk.libvideo.ad.AdBannerData;

import java.util.List;

public abstract class VideoUiEventListenerAdapter implements VideoUIEventListener {
    public void onAdBannerLoaded(AdBannerData ad) {
        VideoUIEventListener.Defaults.onAdBannerLoaded(this, ad);
    }

    /**
     * The last parameter is named position here and duration in the interface; it is passed on
     * unchanged.
     */
    public void onAdBannerTouched(AdBannerData ad, float dx, float dy, boolean clickedOnVideo, Integer position) {
        VideoUIEventListener.Defaults.onAdBannerTouched(this, ad, dx, dy, clickedOnVideo, position);
    }

    /**
     * Started and resumed have Defaults entries but are left empty here; the effect is the same.
     */
    public void onAutoPlayStarted(AutoPlay play) {
    }

    public void onAutoPlayResumed(AutoPlay play) {
    }

    public void onUiHidden() {
        VideoUIEventListener.Defaults.onUiHidden(this);
    }

    public void onAutoPlayCompleted(AutoPlay play) {
    }

    public void onAutoPlayStateChanged(AutoPlay play, int state) {
    }

    public void onAutoPlayBuffering(AutoPlay play) {
    }

    public void onAutoPlayPaused(AutoPlay play) {
    }

    public void onAutoPlayProgress(AutoPlay play, int progress, int duration) {
    }

    public void onAutoPlayAttached(AutoPlay play) {
        VideoUIEventListener.Defaults.onAutoPlayAttached(this, play);
    }

    public void onCues(List<Cue> list) {
    }

    public void onAutoPlayFinished(AutoPlay play) {
        VideoUIEventListener.Defaults.onAutoPlayFinished(this, play);
    }

    public void onAutoPlayReleased(AutoPlay play) {
    }

    public void onAutoPlayReady(AutoPlay play) {
    }

    public void onAutoPlayMessage(AutoPlay play, int messageRes, int value) {
    }

    public void onAutoPlaySeek(AutoPlay play, int position, int duration) {
    }
}
