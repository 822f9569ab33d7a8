/*
 * The view side of a podcast page, driven by PodcastScreenContract: it shows, hides and selects
 * pages and reports their errors by integer position, and it renders podcast info.
 */
package com.vk.music.podcasts.page;

import base.mvp.contract.BaseViewContract;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.podcast.PodcastInfo;
import com.vk.lists.PaginationHelper;

import io.reactivex.disposables.Disposable;

public interface PodcastScreenViewContract extends BaseViewContract<PodcastScreenContract> {

    void showPage(int position);

    void hidePage(int position);

    void hideLoading();

    void showPageError(int position);

    void selectPage(int position);

    PaginationHelper setPagination(PaginationHelper.Builder builder);

    boolean isLoading();

    void updateInfo(PodcastInfo info);

    void showInfo(PodcastInfo info);

    /**
     * Along with the position, it takes the total tab count and an id.
     */
    void showPageInfo(int position, int tabsCount, String id);

    void showTrack(MusicTrack track);

    void addDisposable(Disposable disposable);
}
