/*
 * Shows album tracks as RecyclerView rows. Each row is built by MusicTrackHolderBuilder in full
 * mode with the default actions, a menu, the shared player model and the click listener. Stable
 * ids come from each track's unique id.
 */
package com.vk.music.ui.track.adapters;

import android.view.ViewGroup;

import com.vk.core.ui.IdClickListener;
import com.vk.dto.music.MusicTrack;
import com.vk.music.player.PlayerModel;
import com.vk.music.ui.common.MusicAdapter;
import com.vk.music.ui.common.MusicViewHolder;
import com.vk.music.ui.track.MusicTrackHolderBuilder;

public final class MusicAlbumMusicTrackItemAdapter extends MusicAdapter<MusicTrack, MusicViewHolder<MusicTrack>> {
    private final String section;
    private final IdClickListener<MusicTrack> clickListener;
    private final PlayerModel playerModel;

    public MusicAlbumMusicTrackItemAdapter(String section, PlayerModel playerModel, IdClickListener<MusicTrack> clickListener) {
        this.section = section;
        this.playerModel = playerModel;
        this.clickListener = clickListener;
        // RecyclerView refuses this change once the adapter has registered observers, so it is set
        // here, before the adapter can be attached.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Tracks sharing a unique id would get the same item id, which stable-id handling assumes
        // never happens.
        return getItemAt(position).getUniqueId();
    }

    @Override
    public MusicViewHolder<MusicTrack> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every section ("main_feat", "main_only", "playlist" or another) gets the same row: the
        // track with its playing indicator and its menu.
        return new MusicTrackHolderBuilder<MusicTrack>(track -> track)
                .fullMode()
                .withActions(MusicTrackHolderBuilder.defaultActions(), null)
                .withMenu()
                .playerModel(playerModel)
                .clickListener(clickListener)
                .build(parent);
    }
}
