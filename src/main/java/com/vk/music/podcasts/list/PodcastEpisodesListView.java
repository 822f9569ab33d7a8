/*
 * Declares what the podcast episode list's presenter drives on its screen: a page, its tracks and
 * errors, plus the disposables and the pagination helper that the view owns.
 */
package com.vk.music.podcasts.list;

import base.mvp.contract.BaseViewContract;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.podcast.PodcastListPage;
import com.vk.lists.PaginationHelper;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface PodcastEpisodesListView extends BaseViewContract<PodcastEpisodesListScreenContract> {

    void showPage(PodcastListPage page);

    void showTracks(List<MusicTrack> tracks);

    void showError(Throwable t);

    /**
     * The view owns these tasks and disposes of them.
     */
    void addDisposable(Disposable disposable);
    /**
     * Returns the helper built from the builder for the presenter to keep.
     */
    PaginationHelper setPagination(PaginationHelper.Builder builder);

}
