package com.vk.libvideo.autoplay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.libvideo.VideoTracker;
import com.vk.media.player.ExoPlayerBase;
import com.vk.media.player.k.PlayerUtils;
import com.vk.media.player.video.view.VideoTextureView;

/**
 * Controls playback of an inline video bound to a key and a texture view.
 */
public interface AutoPlay {

    void addListener(@NonNull VideoUIEventListener videoUIEventListener);

    int getBufferedPercent();

    /**
     * Null when no player is available.
     */
    @Nullable
    ExoPlayerBase getPlayer();

    int getPosition();

    @Nullable
    VideoTracker getTracker();

    float getSpeed();

    boolean isLive();

    PlayerUtils.ScaleType getScaleType();

    void removeListener(@NonNull VideoUIEventListener videoUIEventListener);

    void setAutoPlayKey(@Nullable String key);

    void setConfig(@NonNull AutoPlayConfig autoPlayConfig);

    void setSpeed(float speed);

    boolean isAttached();

    /**
     * Accepts null as the argument.
     */
    boolean isAttachedTo(@Nullable VideoTextureView videoTextureView);

    boolean isAutoPlayEnabled();

    boolean isBuffering();

    boolean isFinished();

    boolean isFullscreen();

    boolean isError();

    boolean isMuted();

    boolean isPaused();

    boolean isPlaying();

    boolean isReleased();

    boolean isSeeking();

    boolean isPrepared();

    boolean isStarted();

    boolean hasAudio();

    boolean isEnded();

    void attach();

    void restart();

    /**
     * The overloads differ by an optional view holder and, in startPlaybackForced, by a force
     * flag.
     */
    void startPlayback(@NonNull String key, @NonNull VideoTextureView videoTextureView, @NonNull AutoPlayConfig autoPlayConfig);

    void startPlayback(@NonNull String key, @NonNull VideoTextureView videoTextureView, @Nullable RecyclerView.ViewHolder viewHolder, @NonNull AutoPlayConfig autoPlayConfig);

    void startPlaybackForced(@NonNull String key, @NonNull VideoTextureView videoTextureView, @NonNull AutoPlayConfig autoPlayConfig, boolean force);

    void setMuted(boolean muted);

    void stop();

    void detach();

    void release();

    void pause();

    void play();

    void prepare();

    void resume();

    void seekTo(int position);

    void seekToTime(long timeMs);

    void mute();

    void setAutoReplay(boolean autoReplay);

    boolean isAutoReplay();

    boolean isVisible();

    int getVideoWidth();

    int getVolume();

    int getDuration();

    /** Whether this video may start by itself here (its config and the settings allow it). */
    boolean canAutoPlay();

    /** Whether the user's settings let videos start by themselves. */
    boolean isAllowedBySettings();

    /** Whether the user paused it; autoplay then leaves it paused. */
    boolean isPausedByUser();

    void applyConfig(@NonNull AutoPlayConfig autoPlayConfig);

    boolean isPreloaded();

    /** Makes the player ready ahead of time (loads the start of the video). */
    void preload(boolean weak);

    /** Made ready to play at once (the player is taken from the pool if it has none). */
    void prepareToPlay();

    /** Binds the video to the list item's view, with the list's key and the item's config. */
    void bind(@NonNull String key, @NonNull VideoTextureView videoTextureView, @Nullable RecyclerView.ViewHolder viewHolder, @NonNull AutoPlayConfig autoPlayConfig);

    /** Whether it plays on with the app in the background (then a list that pauses leaves it). */
    boolean isBackgroundPlayback();

    /** Whether the player has the video ready to play (made, not buffering, no error). */
    boolean isReady();
}
