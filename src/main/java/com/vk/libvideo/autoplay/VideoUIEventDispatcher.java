/*
 * A set of VideoUIEventListener objects that is itself a listener: each callback it receives is
 * passed on to every registered listener in turn. Registration uses the inherited add, while the
 * Set methods contains, size and remove go through named helpers. Because the backing set is
 * copy-on-write, each loop walks a snapshot, so a listener may register or remove listeners during
 * a callback; the change applies from the next event.
 */
package com.vk.libvideo.autoplay;

import com.google.android.exoplayer2.text.Cue;
import com.vk.libvideo.ad.AdBannerData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * As a set, adding a listener that is already registered (by equals) is ignored, so no one is told
 * twice.
 */
public final class VideoUIEventDispatcher extends CopyOnWriteArraySet<VideoUIEventListener> implements VideoUIEventListener {
    @Override
    public void onCues(List<Cue> list) {
        // A listener that throws stops the loop, and later listeners miss this event.
        for (VideoUIEventListener listener : this) {
            listener.onCues(list);
        }
    }

    public void onAdBannerLoaded(AdBannerData bannerData) {
        for (VideoUIEventListener listener : this) {
            listener.onAdBannerLoaded(bannerData);
        }
    }

    public void onAdBannerTouched(AdBannerData bannerData, float x, float y, boolean isAutoPlay, Integer displayTime) {
        for (VideoUIEventListener listener : this) {
            listener.onAdBannerTouched(bannerData, x, y, isAutoPlay, displayTime);
        }
    }

    public void onAutoPlayAttached(AutoPlay play) {
        for (VideoUIEventListener listener : this) {
            listener.onAutoPlayAttached(play);
        }
    }

    public void onAutoPlayPaused(AutoPlay play) {
        for (VideoUIEventListener listener : this) {
            listener.onAutoPlayPaused(play);
        }
    }

    public void onAutoPlayBuffering(AutoPlay play) {
        for (VideoUIEventListener listener : this) {
            listener.onAutoPlayBuffering(play);
        }
    }

    public void onAutoPlaySeek(AutoPlay play, int position, int duration) {
        for (VideoUIEventListener listener : this) {
            listener.onAutoPlaySeek(play, position, duration);
        }
    }

    public void onAutoPlayCompleted(AutoPlay play) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayCompleted(play);
        }
    }

    public void onAutoPlayStarted(AutoPlay play) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayStarted(play);
        }
    }

    public void onAutoPlayFinished(AutoPlay play) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayFinished(play);
        }
    }

    /**
     * Both ints pass through unchanged; the listener interface names them messageRes and value.
     */
    public void onAutoPlayMessage(AutoPlay play, int status, int retryCount) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayMessage(play, status, retryCount);
        }
    }

    public void onAutoPlayProgress(AutoPlay play, int progress, int duration) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayProgress(play, progress, duration);
        }
    }

    public void onAutoPlayReady(AutoPlay play) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayReady(play);
        }
    }

    public void onAutoPlayStateChanged(AutoPlay play, int state) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayStateChanged(play, state);
        }
    }

    public void onAutoPlayResumed(AutoPlay play) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayResumed(play);
        }
    }

    public void onAutoPlayReleased(AutoPlay play) {
        for (VideoUIEventListener l : this) {
            l.onAutoPlayReleased(play);
        }
    }

    public void onUiHidden() {
        for (VideoUIEventListener l : this) {
            l.onUiHidden();
        }
    }

    public int getListenerCount() {
        // super.size is needed: size below calls this method, so calling size here would recurse
        // forever.
        return super.size();
    }

    public boolean isListenerRegistered(VideoUIEventListener listener) {
        // Likewise super.contains, since contains routes here.
        return super.contains(listener);
    }

    public boolean unregister(VideoUIEventListener listener) {
        // True only if the listener was registered.
        return super.remove(listener);
    }

    @Override
    public final boolean contains(Object obj) {
        // Null or a listener is looked up; any other object returns false without touching the
        // set.
        return (obj == null || obj instanceof VideoUIEventListener) ? isListenerRegistered((VideoUIEventListener) obj) : false;
    }

    @Override
    public final int size() {
        return getListenerCount();
    }

    @Override
    public final boolean remove(Object obj) {
        // Same rule as contains: other object types are never removed and give false.
        return (obj == null || obj instanceof VideoUIEventListener) ? unregister((VideoUIEventListener) obj) : false;
    }
}
