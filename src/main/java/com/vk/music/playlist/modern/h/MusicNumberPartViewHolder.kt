/*
 * Renders a numbered header row by inserting the given number string into a formatted resource
 * string in the subtitle view.
 */
package com.vk.music.playlist.modern.h

import android.view.ViewGroup
import android.widget.TextView

import com.vk.extensions.findView
import com.vk.music.ui.common.MusicViewHolder
import com.vtosters.lite.R

class MusicNumberPartViewHolder(viewGroup: ViewGroup) : MusicViewHolder<String>(R.layout.music_playlist_header, viewGroup) {
    private val numberView = itemView.findView(R.id.subtitle) as TextView

    override fun bind(number: String) {
        numberView.text = itemView.resources.getString(R.string.music_popular_sublist_number, number)
    }
}
