/*
 * Runs the "photos" tab of the attachment history. PhotoAttachAdapter receives a listener that
 * forwards taps and long presses, by adapter position, to the PhotoAttachesComponent. Photos are
 * laid out by a flexbox manager that fills rows and wraps them. The empty-list text and the title
 * come from resources read once at construction.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.PhotoAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.OnPhotoClickListener
import com.vk.im.ui.components.attaches_history.attaches.adapters.PhotoAttachAdapter
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter

/**
 * Стандартная v-c вкладки "фотографии"
 */
class PhotoHistoryAttachesVC constructor(
    private val context: Context,
    component: PhotoAttachesComponent,
    tabIndex: Int
) : BaseHistoryAttachesVC(component, tabIndex) {

    /* #################################################################################################################
    *  ################################################### Components  ################################################
    *  ################################################################################################################
    */
    class PhotoClickListener constructor(private val component: PhotoAttachesComponent) :
        OnPhotoClickListener {
        /**
         * Only the position is passed on, so the component must resolve it against the same item
         * order the adapter shows.
         */
        override fun onPhotoClick(position: Int) {
            component.openPhoto(position)
        }

        /**
         * Long presses go through the same position-based path as taps, to a separate component
         * handler.
         */
        override fun onPhotoLongClick(position: Int) {
            component.handlePhotoLongClick(position)
        }
    }

    /* #################################################################################################################
    *  ##################################################### Resources  ###############################################
    *  ################################################################################################################
    */
    private val emptyListText = context.getString(R.string.vkim_history_attaches_empty_list_photo)
    /**
     * Read once at construction, like emptyListText.
     */
    private val tabTitle = context.getString(R.string.vkim_history_attaches_tab_photo)

    /* #################################################################################################################
    *  ###################################################### Abstract  ###############################################
    *  ################################################################################################################
    */
    override val adapter: DelegationAdapter = PhotoAttachAdapter(PhotoClickListener(component))

    /**
     * This is a getter with no backing field, so each read builds a new FlexboxLayoutManager
     * rather than sharing one instance.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = FlexboxLayoutManager(context).apply {
            // Items are placed left to right and move to a new line when a row runs out of width.
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            // Spare width in each row is spread between the items, so the first and last items
            // touch the edges.
            justifyContent = JustifyContent.SPACE_BETWEEN
        }

    override fun getEmptyText(): String {
        return emptyListText
    }

    override fun getTitle(): String {
        return tabTitle
    }
}
