/*
 * Maps player commands to string action names and back. Each constant stores its name in action,
 * and fromAction scans values() in declaration order for the first exact match. The stored strings
 * are not always the constant name minus its ACTION_ prefix, so lookups must go through fromAction
 * rather than valueOf.
 */
package com.vk.music.player;

import androidx.annotation.Nullable;

public enum PlayerRequest {
    ACTION_STOP("STOP"),

    ACTION_LOGOUT("LOGOUT"),

    // progress
    ACTION_PAUSE("PAUSE"),
    ACTION_REWIND("REWIND"),
    ACTION_RESUME("RESUME"),
    ACTION_TOGGLE_RESUME_PAUSE("TOGGLE_RESUME_PAUSE"),
    ACTION_NEXT("NEXT"),
    ACTION_NEXT_15("NEXT_15"),
    ACTION_PREV("PREV"),
    ACTION_PREV_15("PREV_15"),

    // shuffle
    ACTION_TOGGLE_SHUFFLE("TOGGLE_SHUFFLE"),
    ACTION_SET_SHUFFLE("SET_SHUFFLE"),

    // repeat
    ACTION_TOGGLE_REPEAT("TOGGLE_REPEAT"),
    ACTION_TOGGLE_REPEAT_NONE_OR_TRACK("TOGGLE_REPEAT_NONE_OR_TRACK"),

    // playback speed
    ACTION_TOGGLE_PODCAST_PLAYBACK_SPEED("TOGGLE_PODCAST_PLAYBACK_SPEED"),
    ACTION_SET_PODCAST_PLAYBACK_SPEED("SET_PODCAST_PLAYBACK_SPEED"),

    ACTION_SET_REPEAT_MODE("SET_REPEAT_MODE"),

    //Queue Actions
    ACTION_PLAY_UUID("PLAY_UUID"),
    ACTION_ADD_CURRENT("ADD_CURRENT"),

    // Download
    ACTION_START_DOWNLOAD_TRACKS("START_DOWNLOAD_TRACKS"),
    ACTION_PAUSE_DOWNLOAD("PAUSE_DOWNLOAD"),
    ACTION_RESUME_DOWNLOAD("RESUME_DOWNLOAD"),
    ACTION_CANCEL_DOWNLOAD("CANCEL_DOWNLOAD"),
    ACTION_CANCEL_DOWNLOADS("CANCEL_DOWNLOADS"),
    /**
     * The string ends in TRACKS while the constant ends in TRACK; the same holds for the next
     * entry.
     */
    ACTION_REMOVE_SAVED_TRACK("REMOVE_SAVED_TRACKS"),
    ACTION_REMOVE_ALL_SAVED_TRACK("REMOVE_ALL_SAVED_TRACKS"),

    // Broadcasts
    ACTION_BROADCAST_USER_AUDIO_ADDED("USER_AUDIO_CHANGED"),
    /**
     * Shares its string with the entry above; because fromAction returns the first match in
     * declaration order, "USER_AUDIO_CHANGED" always resolves to
     * ACTION_BROADCAST_USER_AUDIO_ADDED, never to this constant.
     */
    ACTION_BROADCAST_USER_AUDIO_REMOVED("USER_AUDIO_CHANGED"),

    ACTION_SHOW_PLAYER("SHOW_PLAYER"),

    // Utility actions
    ACTION_PLAY_NEXT("PLAY_NEXT"),
    ACTION_ADD_TO_PLAYLIST("ADD_TO_PLAYLIST"),

    ACTION_CONNECT_AND_PLAY("CONNECT_AND_PLAY"),

    /**
     * Unlike the other entries, this string keeps the ACTION_ prefix, so the action name here is
     * "ACTION_CONNECT_AND_CLOSE".
     */
    ACTION_CONNECT_AND_CLOSE("ACTION_CONNECT_AND_CLOSE"),

    ACTION_CONNECT("CONNECT");

    public final String action;
    PlayerRequest(String ACTION_NAME){
        action = ACTION_NAME;
    }
    @Nullable
    public static PlayerRequest fromAction(String action){
        for (PlayerRequest c : PlayerRequest.values()) {
            if (c.action.equals(action)) {
                return c;
            }
        }
        return null;
    }
}
