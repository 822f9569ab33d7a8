package com.vk.music.ui.track.adapters;

import android.view.ViewGroup;

import com.vk.core.ui.IdClickListener;
import com.vk.dto.music.MusicTrack;
import com.vk.music.player.PlayerModel;
import com.vk.music.ui.common.MusicAdapter;
import com.vk.music.ui.common.MusicViewHolder;
import com.vk.music.ui.track.MusicTrackHolderBuilder;

/**
 * Track list whose row style is picked once from the section string given at construction.
 */
public final class MusicAlbumMusicTrackItemAdapter extends MusicAdapter<MusicTrack, MusicViewHolder<MusicTrack>> {
    private final String section;
    private final IdClickListener<MusicTrack> clickListener;
    private final PlayerModel playerModel;

    public MusicAlbumMusicTrackItemAdapter(String section, PlayerModel playerModel, IdClickListener<MusicTrack> clickListener) {
        this.section = section;
        this.playerModel = playerModel;
        this.clickListener = clickListener;
        // Ids come from each track's stable id, so adapter items must report ids that stay fixed
        // across updates.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return getItemAt(position).getStableId();
    }

    @Override
    public MusicViewHolder<MusicTrack> onCreateViewHolder(ViewGroup parent, int viewType) {
        // "main_feat" and "main_only" share the main-artist layout, "playlist" gets playlist
        // options, and any other value, including an unknown one, falls to the default layout.
        switch (section) {
            case "main_feat":
            case "main_only":
                MusicTrackHolderBuilder builder = new MusicTrackHolderBuilder();
                builder.configureForMainArtist();
                // Passes defaultOptions as the options argument; the trailing null, 2, null are
                // passed through as given in every branch.
                MusicTrackHolderBuilder.setOptions((MusicTrackHolderBuilder) builder, MusicTrackHolderBuilder.Companion.defaultOptions(), null, 2, null);
                builder.setPlayerModel(playerModel);
                builder.setClickListener(clickListener);
                // Every branch wires the same player model and click listener, so only layout and
                // options differ per section.
                return builder.build(parent);
            case "playlist":
                MusicTrackHolderBuilder builder1 = new MusicTrackHolderBuilder();
                builder1.configureForPlaylist();
                MusicTrackHolderBuilder.setOptions((MusicTrackHolderBuilder) builder1, MusicTrackHolderBuilder.Companion.playlistOptions(), null, 2, null);
                builder1.setPlayerModel(playerModel);
                builder1.setClickListener(clickListener);
                return builder1.build(parent);
            default:
                MusicTrackHolderBuilder builder3 = new MusicTrackHolderBuilder();
                builder3.configureDefault();
                MusicTrackHolderBuilder.setOptions((MusicTrackHolderBuilder) builder3, MusicTrackHolderBuilder.Companion.defaultOptions(), null, 2, null);
                builder3.setPlayerModel(playerModel);
                builder3.setClickListener(clickListener);
                return builder3.build(parent);
        }
    }
}
