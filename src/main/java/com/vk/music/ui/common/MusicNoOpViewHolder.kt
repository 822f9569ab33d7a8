/*
 * Gives rows with fixed content a holder whose bind does nothing.
 */
package com.vk.music.ui.common

import android.view.View

/** A holder of a row that shows nothing of its item (a header, a separator). */
open class MusicNoOpViewHolder(itemView: View) : MusicViewHolder<Any>(itemView) {
    override fun bind(data: Any) {}
}
