/*
 * Shows live spectators as a row of small round avatars. The presenter fills items directly and
 * reports the changes. A tap on any avatar goes back to the presenter's refresh.
 */
package com.vk.libvideo.a0.i.g

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.setLeftMargin
import com.vk.core.extensions.setRightMargin
import com.vk.core.util.Screen
import com.vk.dto.user.UserProfile
import com.vk.imageloader.view.VKCircleImageView
import com.vk.libvideo.a0.i.g.NowPresenterContract as NowContractPresenter

class NowAdapter(val presenter: NowContractPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The presenter edits this list itself and must dispatch the change notifications afterwards.
     * The adapter never changes it.
     */
    val items: ArrayList<UserProfile> = ArrayList()
    /**
     * Each avatar is 24 dp square with 4 dp on either side, so it takes 32 dp of row width.
     */
    private val itemSize = Screen.dp(24f)
    private val itemSpacing = Screen.dp(4f)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as VKCircleImageView).load(item.photo)
        holder.itemView.contentDescription = item.fullName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val result = VKCircleImageView(parent.context)
        result.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
        result.setLeftMargin(itemSpacing)
        result.setRightMargin(itemSpacing)
        // Every avatar reports the same refresh, whichever spectator was tapped.
        result.setOnClickListener { presenter.refresh() }
        // The holder needs no fields because binding reads everything from itemView.
        return object : RecyclerView.ViewHolder(result) {

        }
    }

}
