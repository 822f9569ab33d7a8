/*
 * Shows a conversation's audio attachments and connects taps on them to an audio player. A player
 * listener copies the player's current track into the track model on every change, and the
 * attaches model is built on that track model's states. onCreateView acquires the player and
 * registers the listener, and onDestroyView removes the listener and releases the player, so the
 * two must stay paired. Item clicks either toggle play and pause or load a fresh playlist from the
 * model's tracks.
 */
package com.vk.im.ui.components.attaches_history.attaches;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.attaches.MediaType;
import com.vk.im.ui.bridges.ImBridge;
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem;
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachesModel;
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioTrackModel;
import com.vk.im.ui.components.attaches_history.attaches.vc.AudioHistoryAttachesVC;
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audio.AudioPlayerListener;
import com.vk.im.ui.media.audio.AudioTrack;

import java.util.List;

public final class AudioAttachesComponent extends HistoryAttachesComponent {

    private final AudioPlayer player;
    private final AudioTrackModel audioTrackModel;
    private final AudioAttachesModel audioAttachesModel;
    private final AudioPlayerListener playerListener;
    private final Context context;

    public AudioAttachesComponent(ImEngine engine,
                                  ImBridge bridges,
                                  Context context,
                                  MediaType mediaType,
                                  int msgVhWidth,
                                  AudioPlayer player) {
        super(engine, bridges, context, mediaType, msgVhWidth);
        this.context = context;
        this.player = player;

        audioTrackModel = new AudioTrackModel();
        // Needs the track model's states, so the track model has to be created first.
        audioAttachesModel = new AudioAttachesModel(audioTrackModel.getStates());
        playerListener = new AudioPlayerListener()
        {
            @Override
            public void onPlayerChanged(AudioPlayer player)
            {

                // Called on each player change; the new current track replaces whatever the model
                // held.
                audioTrackModel.setTrack(player.getCurrentTrack());
            }
        };
    }

    public final void onAttachItemClick(AudioAttachListItem item)
    {
        // Only these three states are handled; any other state leaves the player untouched.
        switch (item.getState())
        {
        case PAUSED:
            player.play();
            break;
        case PLAYING:
            player.pause();
            break;
        case EMPTY:
            // An item with no loaded state makes every track in the model the playlist, starting
            // from the tapped attach's track.
            List<AudioTrack> tracks = getModel().getTracks();
            player.setPlaylist(tracks, new AudioTrack(item.getAttachAudio()));
            // With auto-play off, the player is paused right after the playlist is set; with it
            // on, nothing more is done.
            if (!getEngine().getConfig().isAudioAutoPlay())
            {
                player.pause();
                break;
            }
            break;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, ViewStub vsBgPlaceholder, Bundle savedInstanceState)
    {
        View fakeView = super.onCreateView(inflater, container, vsBgPlaceholder, savedInstanceState);
        // Acquired before the listener is added, mirroring onDestroyView, which removes the
        // listener before releasing.
        player.acquire();
        player.addListener(playerListener);
        // Syncs the model with the track already current, without waiting for the next player
        // change.
        audioTrackModel.setTrack(player.getCurrentTrack());
        return fakeView;
    }

    @Override
    protected void onDestroyView()
    {
        super.onDestroyView();
        player.removeListener(playerListener);
        player.release();
    }

    @Override
    protected AudioAttachesModel getModel() {
        return audioAttachesModel;
    }

    @Override
    protected HistoryAttachesVC createViewController() {
        return new AudioHistoryAttachesVC(context, this, 100);
    }
}
