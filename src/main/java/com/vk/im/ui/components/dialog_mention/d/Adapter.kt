/*
 * Binds the members of the current suggestion's list to rows and forwards row clicks to its
 * callback.
 */
package com.vk.im.ui.components.dialog_mention.d

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Suggestion

@UiThread
internal class Adapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<VhMember>() {
    /**
     * Every assignment rebinds the whole list through notifyDataSetChanged.
     */
    var suggestion = Suggestion()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var callback: AdapterCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): VhMember {
        return VhMember.Factory.create(inflater, parent).apply {
            // The listener reads callback at click time, so a callback set after the holder was
            // created still receives clicks.
            clickListener = object : VhMember.ClickListener {
                override fun onClick(member: Member) {
                    callback?.onMemberClick(member)
                }
            }
        }
    }

    override fun onBindViewHolder(vh: VhMember, i: Int) {
        // The `!!` cannot fail here, because getItemCount reports 0 when the list value is null
        // and so no row is bound.
        vh.bind(suggestion.list.value!![i], suggestion.info)
    }

    override fun getItemCount(): Int {
        return suggestion.list.value?.size ?: 0
    }
}
