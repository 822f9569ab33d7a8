/*
 * An abstract router that each screen implements to open catalog sections, screens, filter pickers
 * and links. It extends the serializer's stream-parcelable adapter, so a router can be written out
 * and restored with the screen's state.
 */
package com.vk.catalog2.core

import android.content.Context
import com.vk.catalog2.core.api.dto.CatalogFilterData
import com.vk.core.serialize.Serializer
import com.vk.dto.common.actions.ActionOpenUrl

/**
 * Where a catalog screen's links lead: a section of the catalog opens as its own screen, as do a
 * screen by its type, the section's filters and a link. A router goes with the screen's state.
 */
abstract class CatalogRouter : Serializer.StreamParcelableAdapter() {
    /**
     * The context, configuration, text and type may all be null, and each router decides how to
     * handle that.
     */
    abstract fun openSection(context: Context?, configuration: CatalogConfiguration?, text: String?, type: String?)

    abstract fun openScreen(context: Context?, title: String?, type: String?)

    /** Shows [list] to pick from; [block] gets the id of the filter picked. */
    abstract fun showFilters(context: Context?, list: MutableList<CatalogFilterData>?, block: ((String) -> Unit)?)

    /**
     * The link action is required; the source may be null.
     */
    abstract fun openUrl(context: Context?, url: ActionOpenUrl, source: String?)
}
