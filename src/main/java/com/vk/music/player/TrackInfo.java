/*
 * Holds one immutable reading of the player's state. Every track getter goes through getTrack, so
 * with no player track the title, subtitle and artist are null and hasTrack is false. Several
 * getters are pairs that return the same field. The action rules chain: supports narrows
 * isActionAllowed for podcasts, and canSwitchTrack asks isActionAllowed about changeTrackNext.
 */
package com.vk.music.player;

import androidx.annotation.Nullable;

import com.vk.dto.music.MusicTrack;

/**
 * A snapshot of the player: the current queue item, its position, length and buffering, and the
 * mode that decides which controls are allowed.
 */
public final class TrackInfo {

    @Nullable
    private final PlayerTrack playerTrack;
    private final PlayerMode mode;
    /**
     * Position, duration and bufferedPercent are stored as given, with no range checks.
     */
    private final long positionMs;
    private final long durationMs;
    private final int bufferedPercent;

    public TrackInfo(@Nullable PlayerTrack playerTrack, PlayerMode mode, long positionMs, long durationMs, int bufferedPercent) {
        this.playerTrack = playerTrack;
        this.mode = mode;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.bufferedPercent = bufferedPercent;
    }

    @Nullable
    public PlayerTrack getPlayerTrack() {
        return playerTrack;
    }

    @Nullable
    public MusicTrack getTrack() {
        // A null playerTrack gives null; otherwise whatever the player track holds.
        return playerTrack == null ? null : playerTrack.getMusicTrack();
    }

    @Nullable
    public MusicTrack getMusicTrack() {
        return getTrack();
    }

    public boolean hasTrack() {
        return getTrack() != null;
    }

    public PlayerMode getMode() {
        return mode;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public long getPosition() {
        return positionMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public int getBufferedPercent() {
        return bufferedPercent;
    }

    @Nullable
    public String getTitle() {
        MusicTrack track = getTrack();
        return track == null ? null : track.title;
    }

    @Nullable
    public String getSubtitle() {
        MusicTrack track = getTrack();
        return track == null ? null : track.subtitle;
    }

    @Nullable
    public String getArtist() {
        MusicTrack track = getTrack();
        return track == null ? null : track.artist;
    }

    /** Music and podcasts; an advertisement or a loading player is not a regular track. */
    public boolean isRegularTrack() {
        return mode == PlayerMode.AUDIO || mode == PlayerMode.PODCAST;
    }

    /** While an advertisement plays only play/pause is allowed. */
    public boolean isActionAllowed(PlayerAction action) {
        // Every mode except ADVERTISEMENT allows everything, LOADING included. During an
        // advertisement, changeTrackNext gives false and playPause gives true.
        return mode != PlayerMode.ADVERTISEMENT || action == PlayerAction.playPause;
    }

    /** A podcast episode has no repeat or shuffle. */
    public boolean supports(PlayerAction action) {
        // The podcast limits are checked first and return false outright. Any other case falls
        // through to the advertisement rule, so in AUDIO mode supports(repeat) is true.
        if (mode == PlayerMode.PODCAST && (action == PlayerAction.repeat || action == PlayerAction.shuffle)) {
            return false;
        }
        return isActionAllowed(action);
    }

    public boolean canSwitchTrack() {
        // So switching tracks is blocked only while an advertisement plays.
        return isActionAllowed(PlayerAction.changeTrackNext);
    }
}
