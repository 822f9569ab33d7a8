/*
 * Loads an artist's page through the configuration's loadCatalog and builds it as a column of
 * holders, one for each returned block, chosen by createViewHolder. A new load disposes the one
 * before it. A successful answer unbinds and removes the old holders before adding new ones, so
 * the page never shows two answers at once. A failure shows the error view, leaves any blocks
 * already shown, and sets failed, which onResume uses to try again.
 */
package com.vk.catalog2.core.holders.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.vk.bridges.SharingBridge
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.VkCatalogConfiguration
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.music.logger.MusicLogger
import com.vtosters.lite.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * An artist's page: the page's title and its blocks one under the other, each shown by the holder
 * the configuration picks; a page that could not be loaded says so and loads again on resume.
 */
class MusicArtistCatalogVh(
    private val configuration: CatalogConfiguration,
    private val params: CatalogEntryPointParams,
    @Suppress("unused") private val sharing: SharingBridge
) : CatalogScrollableViewHolder {

    private var scroll: ScrollView? = null
    private var blocksView: LinearLayout? = null
    private var titleView: TextView? = null
    private var errorView: View? = null
    /**
     * The holders of the blocks now shown, kept so they can be unbound when the page is rebuilt or
     * unbound.
     */
    private val holders = ArrayList<CatalogViewHolder>()
    private var request: Disposable? = null
    private var failed = false

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.catalog_artist_page, parent, false)
        scroll = view.findViewById(R.id.catalog_artist_scroll)
        blocksView = view.findViewById(R.id.catalog_artist_blocks)
        titleView = view.findViewById(R.id.catalog_artist_title)
        errorView = view.findViewById(R.id.catalog_artist_error)
        return view
    }

    override fun bind(block: UIBlock) {
        // Only a VkCatalogConfiguration can load a page; any other configuration leaves the page
        // as it is.
        val config = configuration as? VkCatalogConfiguration ?: return
        request?.dispose()
        // Always the first page: offset 0 and no from. The answer is handled on the main thread,
        // where the views are changed.
        request = config.loadCatalog(0, null).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            failed = false
            errorView?.visibility = View.GONE
            titleView?.text = response.data.title
            clearBlocks()
            // Before createView the container is null, so the old blocks are cleared and no new
            // ones are added.
            val container = blocksView ?: return@subscribe
            val inflater = LayoutInflater.from(container.context)
            for (item in response.data.blocks) {
                val holder = config.createViewHolder(item.dataType, item.viewType, item, params)
                // A holder whose view is null is still bound and kept.
                holder.createView(inflater, container, null)?.let { container.addView(it) }
                holder.bind(item)
                holders += holder
            }
        }, {
            failed = true
            errorView?.visibility = View.VISIBLE
            MusicLogger.logError(it)
        })
    }

    override fun unbind() {
        request?.dispose()
        clearBlocks()
    }

    override fun scrollToTop() {
        scroll?.scrollTo(0, 0)
    }

    /** The blocks are laid out again for the new screen size. */
    fun onConfigurationChanged() {
        blocksView?.requestLayout()
    }

    /** A page that failed to load is asked for again. */
    fun onResume() {
        // bind does not use its block, so an empty one is enough.
        if (failed) bind(UIBlock(""))
    }

    private fun clearBlocks() {
        holders.forEach { it.unbind() }
        holders.clear()
        blocksView?.removeAllViews()
    }
}
