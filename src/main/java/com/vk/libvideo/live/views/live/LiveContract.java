/*
 * Operations a live video presenter offers: lifecycle calls to start, pause, stop, finish and
 * close, a readable and settable LiveVideoState, wiring for owner, close provider and state
 * listeners, toggles for chat, progress and controls, and on/off switches for gifts, likes, share,
 * donation and audio, plus stats access and refresh.
 */
package com.vk.libvideo.live.views.live;

import androidx.annotation.Nullable;

import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.live.base.BasePresenter;
import com.vk.libvideo.live.base.LiveStatNew;

/**
 * Presenter side of the live video screen, driving the LiveViewContract view.
 */
public interface LiveContract extends BasePresenter {
    void close();

    void startLive();

    void setOwner(VideoOwner owner);

    void setCloseProvider(LiveCloseProvider closeProvider);

    /**
     * Marked nullable, so callers may pass null.
     */
    void addStateListener(@Nullable LiveStateListner listner);

    LiveVideoState getState();

    void setState(LiveVideoState state);

    void stopLive();

    void pauseLive();

    boolean isStarted();

    void finishLive();

    LiveStatNew getStat();

    void setTitle(String title);

    void refreshStats();

    void setChatVisible(boolean visible);

    void setProgressVisible(boolean visible);

    VideoOwner getOwner();

    boolean isFullscreen();

    void setRecording(boolean isRecording);

    void setViewerCount(int viewerCount);

    void setStatus(String status);

    void showControls();

    void hideControls();

    void setGiftsEnabled(boolean available);

    void setLikesEnabled(boolean available);

    void setShareEnabled(boolean available);

    void setDonationEnabled(boolean available);

    void setAudioEnabled(boolean available);

    boolean isAvailable();
}
