/*
 * Contract for a restriction check on a track: it is given a track, a player model and an action
 * callback, can be refreshed, and is started and stopped.
 */
package com.vk.music.restriction.i;

import com.vk.dto.music.MusicTrack;
import com.vk.music.player.PlayerModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface MusicRestrictionModel {
    boolean isRestricted();
    void setTrack(final MusicTrack track);
    void refresh();
    void setRestrictionAction(Function0<Unit> action);
    void setPlayerModel(PlayerModel player);
    void start();
    void stop();
}
