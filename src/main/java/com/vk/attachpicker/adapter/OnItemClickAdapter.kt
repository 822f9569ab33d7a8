/*
 * A RecyclerView adapter base. A subclass routes row taps to a replaceable listener by passing
 * each new holder through wrapHolder.
 */
package com.vk.attachpicker.adapter

import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.widget.OnItemClickListener

/** A list whose rows, once wrapped, tell [listener] of their taps by position. */
abstract class OnItemClickAdapter<VH : RecyclerView.ViewHolder>(private var listener: OnItemClickListener?) : RecyclerView.Adapter<VH>() {

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun wrapHolder(holder: VH): VH {
        holder.itemView.setOnClickListener { view ->
            val position = holder.adapterPosition
            // The position is read at tap time, so a moved row reports where it is now. A row
            // being removed reports NO_POSITION, and the tap is ignored.
            if (position != RecyclerView.NO_POSITION) listener?.onItemClick(view, position)
        }
        return holder
    }
}
