/*
 * Bottom sheet controller for music stories with a search toolbar. It passes its content factory,
 * state listener, drag flag and container layout straight to
 * SearchToolbarModalBottomSheetController, and also acts as a catalog entry-point params provider.
 * By default the sheet cannot be dragged and uses the search container layout.
 */
package com.vk.music.stories

import android.view.View
import android.view.ViewGroup

import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.CatalogEntryPointParamsProvider
import com.vk.core.dialogs.bottomsheet.modal.controller.SearchToolbarModalBottomSheetController
import com.vk.core.fragments.FragmentImpl
import com.vtosters.lite.R

class MusicStoriesBottomSheetController(
    contentFactory: (FragmentImpl, ViewGroup) -> View,
    stateChangedListener: (SearchToolbarModalBottomSheetController) -> Unit,
    isDraggable: Boolean = false,
    containerLayoutRes: Int = R.layout.vk_bottom_sheet_container_search
) : SearchToolbarModalBottomSheetController(
    contentFactory = contentFactory,
    stateChangedListener = stateChangedListener,
    isDraggable = isDraggable,
    containerLayoutRes = containerLayoutRes
), CatalogEntryPointParamsProvider {

    fun setEntryPointParams(params: CatalogEntryPointParams) {}
}
