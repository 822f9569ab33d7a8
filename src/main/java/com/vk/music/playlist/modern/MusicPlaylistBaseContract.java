package com.vk.music.playlist.modern;

/**
 * Маркерный интерфейс вью плейлиста.
 */
public interface MusicPlaylistBaseContract {
}
