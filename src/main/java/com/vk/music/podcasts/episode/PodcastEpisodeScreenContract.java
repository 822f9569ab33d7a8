/*
 * The view side of a podcast episode screen: it shows the page and its tracks, switches between
 * loading, refresh, content, empty and error states, and plays a track.
 */
package com.vk.music.podcasts.episode;

import base.mvp.contract.BaseViewContract;

import com.vk.dto.common.data.VKList;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.podcast.PodcastPage;
import com.vk.lists.PaginationHelper;

import io.reactivex.disposables.Disposable;

public interface PodcastEpisodeScreenContract extends BaseViewContract<PodcastEpisodePresenterContract> {

    void showPodcast(PodcastPage podcastInfo);

    void showTracks(VKList<MusicTrack> tracks);

    void hideLoading();

    void hideRefresh();

    void showContent();

    void showEmpty();

    void showError(Throwable t);

    void hideError();

    /**
     * Returns the pagination helper built from the given builder.
     */
    PaginationHelper setPagination(PaginationHelper.Builder builder);

    void addDisposable(Disposable disposable);

    void playTrack(MusicTrack audio);
}
