/*
 * Callback an AudioPlayer listener implements; it receives the player itself.
 */
package com.vk.im.ui.media.audio;

public interface AudioPlayerListener {
    void onPlayerChanged(AudioPlayer player);
}
