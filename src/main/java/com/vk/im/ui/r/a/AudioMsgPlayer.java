/*
 * Declares an audio message player used on the UI thread. setPlaylist loads the tracks and names
 * the one to start from, bindActivity ties the player to an Activity, and registered
 * AudioMsgPlayerListener objects are told of changes.
 */
package com.vk.im.ui.r.a;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.vk.audio.AudioMsgTrackByRecord;

import java.util.List;

@UiThread
public interface AudioMsgPlayer
{
    boolean isPlaying();

    void resume();

    void stop();

    void bindActivity(@NonNull Activity activity);

    void setPlaylist(@NonNull List<AudioMsgTrackByRecord> tracks, @NonNull AudioMsgTrackByRecord startTrack);

    AudioMsgTrackByRecord getCurrentTrack();

    void addListener(@NonNull AudioMsgPlayerListener listener);

    void removeListener(@NonNull AudioMsgPlayerListener listener);
}
