/*
 * A single callback that a playlist view implements to react to errors.
 */
package com.vk.music.playlist.modern;

public interface MusicPlaylistErrorContract {

    void onError();
}
