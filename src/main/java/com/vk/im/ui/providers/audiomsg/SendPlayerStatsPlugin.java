/*
 * Player plugin that forwards playback events to AudioMsgPlayerReporter: play start, stop with the
 * playback position, and errors. It registers itself as a listener of the player once init
 * finishes. Only the three overridden callbacks report, and every other listener callback keeps
 * the BaseAudioMsgPlayerListener behaviour.
 */
package com.vk.im.ui.providers.audiomsg;

import com.vk.audiomsg.player.AudioMsgPlayer;
import com.vk.audiomsg.player.AudioMsgPlayerPlugin;
import com.vk.audiomsg.player.AudioMsgTrack;
import com.vk.audiomsg.player.Source;
import com.vk.audiomsg.player.utils.BaseAudioMsgPlayerListener;
import com.vk.im.ui.reporters.AudioMsgPlayerReporter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SendPlayerStatsPlugin
    extends BaseAudioMsgPlayerListener
    implements AudioMsgPlayerPlugin
{
    @Override
    public void onAfterInit(@NotNull AudioMsgPlayer player) {
        // The callbacks below are reached through this listener registration, which is made after
        // the player finishes init.
        player.addListener(this);
    }

    @Override
    public void onTrackPlayStarted(@NotNull AudioMsgPlayer player,
            @Nullable Source source,
            @NotNull AudioMsgTrack track)
    {
        AudioMsgPlayerReporter.INSTANCE.reportPlay(source);
    }

    @Override
    public void onError(@NotNull AudioMsgPlayer player,
            @Nullable Source source,
            @NotNull AudioMsgTrack track,
            @NotNull Throwable err)
    {
        AudioMsgPlayerReporter.INSTANCE.reportError(err);
    }

    @Override
    public void onTrackPlayStopped(@NotNull AudioMsgPlayer player,
            @Nullable Source source,
            @NotNull AudioMsgTrack track)
    {
        // The position is read from the player at the moment the stop callback runs.
        AudioMsgPlayerReporter.INSTANCE.reportStop(source, player.getPlaybackPosition());
    }

}
