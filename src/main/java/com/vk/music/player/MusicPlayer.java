/*
 * Declares an empty marker interface for music players, with no members.
 */
package com.vk.music.player;

public interface MusicPlayer {}
