/*
 * UI-thread contract for a playlist audio player with listeners, acquire and release calls, and a
 * volume between 0 and 1.
 */
package com.vk.im.ui.media.audio;

import androidx.annotation.FloatRange;
import androidx.annotation.UiThread;

import java.util.List;

@UiThread
public interface AudioPlayer {

    void addListener(AudioPlayerListener listener);

    void removeListener(AudioPlayerListener listener);

    AudioTrack getCurrentTrack();

    void setPlaylist(List<AudioTrack> playlist, AudioTrack initial);

    void acquire();

    void release();

    void play();

    void pause();

	void setVolume(@FloatRange(from = 0, to = 1) float volume);
}
