/*
 * The screen-level contract for a podcast page: it covers playback control, player listener
 * registration, refresh, paging and the list of recycler items that the view renders.
 */
package com.vk.music.podcasts.page;

import android.os.Bundle;

import base.mvp.contract.BaseScreenContract;

import com.vk.common.items.RecyclerItem;
import com.vk.dto.music.MusicTrack;
import com.vk.lists.ListDataSet;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.player.PlayState;
import com.vk.music.player.PlayerListener;
import com.vk.music.player.TrackInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface PodcastScreenContract extends BaseScreenContract {

    void play(MusicTrack track);

    void playTrack(MusicTrack track, MusicPlaybackLaunchContext launchContext);

    void removePlayerListener(PlayerListener listener);

    void attachPlayerListener(PlayerListener playerListener, boolean fromCurrentPosition);

    TrackInfo getTrackInfo();

    /**
     * Restores saved state from the given Bundle.
     */
    void restoreState(Bundle bundle);

    boolean isRefreshing();

    void refresh();

    PlayState getPlayState();

    /**
     * Both loaders report through Kotlin function callbacks rather than return values: onSuccess
     * receives a Boolean and onFail receives the Throwable, and each returns Unit.
     */
    void loadNextPage(final Function1<? super Boolean, Unit> onSuccess,
                      final Function1<? super Throwable, Unit> onFail);

    void loadTracks(final Function1<? super Boolean, Unit> onSuccess,
                    final Function1<? super Throwable, Unit> onFail);

    void resume();

    void pause();

    void reload();

    boolean isPlaying();

    void removeTrack(MusicTrack track);

    void select(int position);

    ListDataSet<RecyclerItem> getItems();

    boolean isEmpty();
}
