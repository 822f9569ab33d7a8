/*
 * Declares a paged source of a catalog block's custom images that reports to registered listeners.
 * A first load or a refresh ends in onLoaded, each further page in onNextPageLoaded with only that
 * page's images, and an API failure in onError; getItems holds everything loaded so far.
 */
package com.vk.music.artists.list

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.music.CustomImage
import com.vk.music.common.ActiveModel

/** The images of a catalog block, page by page, told to the observers. */
interface MusicCustomImagesModel : ActiveModel {

    interface Listener {
        /** The first page came: [getItems] holds it. */
        fun onLoaded(model: MusicCustomImagesModel)

        fun onNextPageLoaded(model: MusicCustomImagesModel, data: List<CustomImage>)

        fun onError(model: MusicCustomImagesModel, throwable: VKApiExecutionException)
    }

    fun addObserver(listener: Listener)

    fun removeObserver(listener: Listener)

    fun getItems(): MutableList<CustomImage>

    /** Where the next page starts, null before the first page and after the last. */
    fun getNextFrom(): String?

    fun hasNextPage(): Boolean

    fun loadFirstPage()

    fun loadNextPage()

    /** Starts over from the first page. */
    fun refresh()
}
