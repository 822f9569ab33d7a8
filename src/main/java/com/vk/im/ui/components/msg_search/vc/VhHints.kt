/*
 * Adapter for the horizontal row of hint dialogs. It holds one ProfilesBlock and binds each dialog
 * to a HintVh, together with that dialog's selection flag and the shared profiles. setModels
 * replaces the whole block and redraws every item.
 */
package com.vk.im.ui.components.msg_search.vc

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.ui.R
internal class VhHints(
        private val inflater: LayoutInflater,
        private val viewType: Int,
        private val callback: VcCallback)
    : RecyclerView.Adapter<HintVh>() {

    /**
     * Stable ids taken from dialog ids let RecyclerView match existing views to items after a full
     * notifyDataSetChanged.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Starting with an empty block keeps the item count at zero until the first setModels.
     */
    private var models = ProfilesBlock(
            emptyList(), SparseBooleanArray(), ProfilesSimpleInfo())

    override fun onBindViewHolder(holder: HintVh, position: Int) {
        // A dialog id missing from the selection array reads as false.
        holder.bind(models.dialogs[position], models.selection[models.dialogs[position].id], models.profiles)
    }

    fun setModels(models: ProfilesBlock) {
        this.models = models
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = models.dialogs.size

    override fun getItemId(position: Int): Long = models.dialogs[position].id.toLong()

    /**
     * All positions report the type given at construction, so holders drawn from a shared pool are
     * matched by that value.
     */
    override fun getItemViewType(position: Int): Int = viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HintVh = HintVh(
            inflater.inflate(R.layout.vkim_search_hint_dialog, parent, false), callback)

}
