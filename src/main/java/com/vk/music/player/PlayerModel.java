/*
 * Defines the playback model that music screens drive. It offers play commands that take a track,
 * a queue and a MusicPlaybackLaunchContext, plus transport controls, shuffle, repeat and speed
 * toggles, queue editing and state queries. Play commands accept MusicTrack values, while the
 * queue is exposed and edited as PlayerTrack entries. Two observer kinds attach with paired add
 * and remove methods: PlayerListener for playback events and ModelListener for the model starting,
 * stopping, pausing and resuming. It extends ActiveModel, and one play method takes an RxJava
 * Observable queue.
 */
package com.vk.music.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.music.common.ActiveModel;
import com.vk.music.common.MusicPlaybackLaunchContext;

import io.reactivex.Observable;

import java.util.List;

public interface PlayerModel extends ActiveModel {

    boolean isShuffleEnabled();

    int getCurrentIndex();

    void resumePlayback();

    void pausePlayback();

    void rewind();

    void toggleShuffle();

    boolean isRepeatTrack();

    boolean isPodcastMode();

    void togglePodcastSpeed();

    void toggleRepeat();

    /**
     * A narrower toggle than toggleRepeat: its name limits it to the none and track repeat states.
     */
    void toggleRepeatNoneOrTrack();

    boolean isLoading();

    MusicPlaybackLaunchContext getLaunchContext();

    boolean isDownloading();

    float getPlaybackSpeed();

    /**
     * Nullable, since there may be no following track.
     */
    @Nullable
    MusicTrack getNextTrack();

    PlayState getPlayState();

    /**
     * Nullable when nothing is loaded; getCurrentPlayerTrack gives the same slot as its queue
     * entry.
     */
    @Nullable
    MusicTrack getCurrentTrack();

    long getPosition();

    long getDuration();

    void addTracks(@NonNull List<MusicTrack> tracks);

    void setLaunchContext(MusicPlaybackLaunchContext launchContext);

    /**
     * needToastIfNewQueue is a boxed Boolean here, whereas playObservableTracks takes a primitive
     * boolean.
     */
    void playTracksShuffled(@Nullable MusicTrack current, @Nullable List<MusicTrack> queue, Boolean needToastIfNewQueue, MusicPlaybackLaunchContext launchContext);

    void playTrack(@Nullable MusicTrack current, @Nullable List<MusicTrack> queue, MusicPlaybackLaunchContext launchContext);

    void playTracks(@Nullable MusicTrack current, @Nullable List<MusicTrack> queue, Playlist playlist, MusicPlaybackLaunchContext launchContext);

    /**
     * The queue is supplied as an Observable of lists rather than a ready list; toastTracks is
     * passed separately and may be null.
     */
    void playObservableTracks(Observable<? extends List<MusicTrack>> queue, @Nullable List<MusicTrack> toastTracks, MusicPlaybackLaunchContext launchContext, boolean needToastIfNewQueue);

    /**
     * whenPaused is a Runnable passed alongside the reason, so work that must follow the pause
     * goes there instead of after this call returns.
     */
    void pauseWithReason(@NonNull PauseReason reason, @NonNull Runnable whenPaused);

    void addListener(PlayerListener playerListener);

    /**
     * Same as addListener, but the flag decides whether the new listener also gets a notification
     * when it is added.
     */
    void addListenerAndNotify(PlayerListener playerListener, boolean notifyListener);

    void addTrack(@NonNull PlayerTrack playerTrack);

    void replaceTrack(@NonNull PlayerTrack oldTrack, @NonNull PlayerTrack newTrack);

    void playPlaylist(Playlist playlist, MusicPlaybackLaunchContext launchContext);

    /**
     * Tracks are looked up here by a String uuid, the same key playAudioById takes.
     */
    boolean isTrackInQueue(String uuid);

    void playAudioById(@NonNull String uuid, Boolean needToastIfNewQueue, MusicPlaybackLaunchContext launchContext);

    void addModelListener(@NonNull ModelListener activeModelListener);

    void setPlaybackSpeed(float speed);

    void seekToPercent(int percent);

    void removeTracks(@NonNull List<MusicTrack> tracks);

    void playTracksNext(@Nullable MusicTrack current, @Nullable List<MusicTrack> queue, MusicPlaybackLaunchContext launchContext);

    /**
     * Returns a boolean, unlike removeTracks and removeTrackAt, which return nothing.
     */
    boolean removeTrack(@NonNull PlayerTrack playerTrack);

    void removeModelListener(@NonNull ModelListener activeModelListener);

    void removeTrackAt(int index);

    boolean isTrackSaved(MusicTrack track);

    void release();

    LoopMode getLoopMode();

    void next();

    void stop();

    void togglePlayPause();

    TrackInfo getTrackInfo();

    List<PlayerTrack> getQueue();

    void clearQueue();

    @Nullable
    PlayerTrack getCurrentPlayerTrack();

    boolean isPlaying();

    /** Skips 15 seconds forward within the track (podcasts). */
    void seekForward();

    void removeListener(PlayerListener playerListener);

    /**
     * Reports lifecycle changes of the model itself, passing the model so one listener can serve
     * several models.
     */
    interface ModelListener {
        void onPlayerStarted(@NonNull PlayerModel playerModel);

        void onPlayerStopped(@NonNull PlayerModel playerModel);

        void onPlayerPaused(@NonNull PlayerModel playerModel);

        void onPlayerResumed(@NonNull PlayerModel playerModel);

        /**
         * No-op implementation of every ModelListener method; extend it to handle only some
         * events.
         */
        class ModelListenerAdapter implements ModelListener {
            @Override
            public void onPlayerStarted(@NonNull PlayerModel playerModel) {

            }

            @Override
            public void onPlayerStopped(@NonNull PlayerModel playerModel) {

            }

            @Override
            public void onPlayerPaused(@NonNull PlayerModel playerModel) {

            }

            @Override
            public void onPlayerResumed(@NonNull PlayerModel playerModel) {

            }
        }
    }
}
