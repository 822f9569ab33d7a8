/*
 * Callbacks for video UI events: autoplay lifecycle and progress, ad banners, subtitles and a
 * hidden UI. It extends ExoPlayer's TextOutput, so subtitle cues arrive through onCues. The nested
 * Defaults class holds empty static bodies for eight of the callbacks, each taking the listener as
 * its first argument, for implementers to delegate to.
 */
package com.vk.libvideo.autoplay;

import androidx.annotation.MainThread;
import androidx.annotation.StringRes;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.vk.libvideo.ad.AdBannerData;

import java.util.List;

/**
 * MainThread is only a checked annotation; it moves nothing between threads, so callers must
 * already be on the main thread.
 */
@MainThread
public interface VideoUIEventListener extends TextOutput {

    void onAutoPlayAttached(AutoPlay play);

    void onAutoPlayBuffering(AutoPlay play);

    void onAdBannerLoaded(AdBannerData ad);

    void onAdBannerTouched(AdBannerData bannerData, float dx, float dy, boolean clickedOnVideo, Integer duration);

    void onAutoPlayCompleted(AutoPlay play);

    void onAutoPlayFinished(AutoPlay play);

    /**
     * messageRes must be a string resource id, as checked by lint.
     */
    void onAutoPlayMessage(AutoPlay play, @StringRes int messageRes, int value);

    void onAutoPlayPaused(AutoPlay play);

    void onAutoPlayProgress(AutoPlay play, int position, int duration);

    void onAutoPlayReady(AutoPlay play);

    void onAutoPlayReleased(AutoPlay play);

    void onAutoPlayResumed(AutoPlay play);

    void onAutoPlaySeek(AutoPlay play, int position, int duration);

    void onAutoPlayStarted(AutoPlay play);

    void onAutoPlayStateChanged(AutoPlay play, int state);

    @Override
    void onCues(List<Cue> cues);

    void onUiHidden();

    /**
     * Its methods do nothing, so delegating to one has the same effect as an empty override.
     */
    final class Defaults {
        public static void onUiHidden(VideoUIEventListener listener) {
        }

        public static void onAdBannerLoaded(VideoUIEventListener listener, AdBannerData ad) {
        }

        public static void onAdBannerTouched(VideoUIEventListener listener, AdBannerData ad, float dx, float dy, boolean clickedOnVideo, Integer duration) {
        }

        public static void onAutoPlayStarted(VideoUIEventListener listener, AutoPlay play) {
        }

        public static void onAutoPlayStateChanged(VideoUIEventListener listener, AutoPlay play, int state) {
        }

        public static void onAutoPlayFinished(VideoUIEventListener listener, AutoPlay play) {
        }

        public static void onAutoPlayResumed(VideoUIEventListener listener, AutoPlay play) {
        }

        public static void onAutoPlayAttached(VideoUIEventListener listener, AutoPlay play) {
        }
    }
}
