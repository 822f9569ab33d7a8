/*
 * Builds the single header view above the search suggestions. Whether a click listener was passed
 * decides which title it shows and whether a clear action appears.
 */
package com.vk.music.m.o.a

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.extensions.findView
import com.vk.music.ui.common.MusicNoOpViewHolder
import com.vk.music.ui.common.MusicSingleItemAdapter

class MusicSearchSuggestionsHeaderAdapter(
        private val clickListener: View.OnClickListener? = null
) : MusicSingleItemAdapter<Any, MusicNoOpViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MusicNoOpViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(2131559325, viewGroup, false)

        val clear = view.findView<TextView>(2131362325)
        val title = view.findView<TextView>(2131362327)

        // With no listener there is nothing for the clear view to do, so it is hidden. When a
        // listener is given, the clear view is shown and forwards taps to it, and the title text
        // changes.
        if (clickListener == null) {
            clear.visibility = View.GONE
            title.setText(2131888200)
        } else {
            title.setText(2131888042)
            clear.visibility = View.VISIBLE
            clear.setOnClickListener(clickListener)
        }

        return MusicNoOpViewHolder(view)
    }
}
