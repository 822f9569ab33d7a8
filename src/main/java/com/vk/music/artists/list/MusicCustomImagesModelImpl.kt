/*
 * Loads a catalog block's custom images page by page with AudioGetCatalogBlockById and tells
 * registered listeners about each result. The loaded images and the next-page cursor live in one
 * data container, which saveState writes to SerializerCache and restoreState reads back. A
 * first-page load reports onLoaded, a later page reports onNextPageLoaded with just its own
 * images, and any failure reports onError.
 */
package com.vk.music.artists.list

import android.annotation.SuppressLint
import android.os.Bundle
import com.vk.api.audio.AudioGetCatalogBlockById
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.common.cache.SerializerCache
import com.vk.dto.music.CustomImage
import com.vk.music.common.ObservableModel
import com.vk.music.logger.MusicLogger

class MusicCustomImagesModelImpl(
    private val blockId: String
) : ObservableModel<MusicCustomImagesModel.Listener>(), MusicCustomImagesModel {

    private var dataContainer: MusicCustomImagesModelDataContainer = MusicCustomImagesModelDataContainer()
    private var nextFrom: String? = null

    private var loading = false
    private val images: ArrayList<CustomImage>
        get() = dataContainer.images
    private val nextFromPage: String?
        get() = dataContainer.nextFrom

    /**
     * A null cursor requests the first page. While a request is running, further calls return at
     * once, so only one page is in flight; the flag is cleared in both the success and the failure
     * branch.
     */
    private fun requestNextPage(nextFrom: String?) {
        MusicLogger.d("next from: $nextFrom")

        if (loading) {
            return
        }
        loading = true
        AudioGetCatalogBlockById.Builder(blockId, nextFrom).build().toUiObservable()
            .subscribe({
                // Every page, the first included, is appended to the stored list; refresh clears
                // that list beforehand.
                images.addAll(it.customImages ?: ArrayList())
                dataContainer.nextFrom = it.nextFrom
                this.loading = false
                val tag = AudioGetCatalogBlockById::class.java.simpleName
                MusicLogger.log(tag, it)
                // The branch depends on the requested cursor, not the returned one. For example,
                // loadFirstPage passes null and gets onLoaded even when the answer carries a
                // cursor for page two.
                if (nextFrom == null) {
                    notifyObservers(object :
                        ObservableModel.Acceptor<MusicCustomImagesModel.Listener> {
                        override fun accept(reg: MusicCustomImagesModel.Listener) {
                            reg.onLoaded(this@MusicCustomImagesModelImpl)
                        }
                    })
                } else {
                    notifyObservers(object : Acceptor<MusicCustomImagesModel.Listener> {
                        override fun accept(reg: MusicCustomImagesModel.Listener) {
                            reg.onNextPageLoaded(this@MusicCustomImagesModelImpl, it.customImages ?: ArrayList())
                        }
                    })
                }

            }, {
                // The loading flag is cleared on any failure, and observers hear of each; one that
                // is not the server's (no network, an unreadable answer) goes as code -1.
                loading = false
                MusicLogger.error(it)
                (it as? VKApiExecutionException ?: VKApiExecutionException(-1, "", it.message ?: "")).let {
                    notifyObservers(object : Acceptor<MusicCustomImagesModel.Listener> {
                        override fun accept(reg: MusicCustomImagesModel.Listener) {
                            reg.onError(this@MusicCustomImagesModelImpl, it)
                        }
                    })
                }
            })

    }

    override fun refresh() {
        // The list and cursor are cleared before the request, so observers see this empty state
        // until the answer arrives.
        images.clear()
        dataContainer.nextFrom = null
        loadFirstPage()
    }

    override fun getItems(): MutableList<CustomImage> {
        // Returns the stored list itself, not a copy.
        return images
    }

    override fun getNextFrom(): String? {
        return nextFromPage
    }

    override fun loadNextPage() {
        requestNextPage(nextFromPage)
    }

    override fun hasNextPage(): Boolean {
        // For example, a null or empty cursor gives false and any other string gives true.
        return !nextFromPage.isNullOrEmpty()
    }

    override fun onStart() {
        //do nothing
    }

    @SuppressLint("CheckResult")
    override fun restoreState(savedInstanceState: Bundle) {
        // The load is asynchronous: dataContainer is replaced when the cache answers, and the
        // bundle is not read.
        SerializerCache.load<MusicCustomImagesModelDataContainer>(ARTIST_MODEL_CACHE_KEY).subscribe {
            dataContainer = it
        }
    }

    override fun saveState(): Bundle {
        SerializerCache.save(ARTIST_MODEL_CACHE_KEY, dataContainer)
        // The state goes to the cache, so the returned bundle carries nothing.
        return Bundle.EMPTY
    }

    override fun loadFirstPage() {
        requestNextPage(null)
    }

    companion object {

        private const val ARTIST_MODEL_CACHE_KEY = "ARTIST_MODEL_CACHE_KEY"
    }

}
