/*
 * Declares the calls PodcastPresenter makes on the podcast page. They range from binding the
 * podcast and opening sheets and screens to owning its pagination helper and disposables.
 */
package com.vk.music.podcasts.page

import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastInfo
import com.vk.lists.PaginationHelper
import io.reactivex.disposables.Disposable

/** The podcast page as its presenter (PodcastPresenter) drives it. */
interface PodcastScreenView {
    /** Shows the podcast's actions (subscribe, share, copy link). */
    fun openPodcastInfo(info: PodcastInfo?)

    /** Shows an episode's action sheet. */
    fun openTrack(track: MusicTrack)

    /**
     * Shows the podcast's info in the page's toolbar and header.
     */
    fun bindPodcastInfo(info: PodcastInfo)

    /** Opens an episode's screen. */
    fun removeTrack(ownerId: Int, id: Int, accessKey: String?)

    /** The actions of the podcast's sheet: subscribe, share, copy the link. */
    fun showMenu(ownerId: Int)

    fun removeItem(ownerId: Int)

    fun report(ownerId: Int)

    /** Opens the list of the podcast's episodes, the most popular first. */
    fun refresh(ownerId: Int)

    fun hideLoading()

    /** True where the page's header scrolls with the list (a tablet). */
    fun isLoading(): Boolean

    /**
     * Builds the helper and binds it to the page's list; the view keeps the helper so it can
     * unbind it.
     */
    fun buildPagination(builder: PaginationHelper.Builder): PaginationHelper

    fun addDisposable(disposable: Disposable)
}
