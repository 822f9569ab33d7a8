/*
 * Lists search suggestion strings. Tapping a row passes that row's string to clickHandler.
 */
package com.vk.music.m.o.a

import android.view.LayoutInflater
import android.view.ViewGroup

import com.vk.music.ui.common.MusicAdapter

class SearchSuggestionsListAdapter(
        private val clickHandler: (q: String) -> Unit
) : MusicAdapter<String, SearchSuggestionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchSuggestionHolder {
        LayoutInflater.from(parent.context)
                .inflate(2131558606, parent, false)
                .let { itemView ->
                    return SearchSuggestionHolder(itemView).also { holder ->
                        itemView.setOnClickListener {
                            // The item is read when the tap happens, so the listener set once at
                            // creation reports whatever string the holder is currently bound to. A
                            // null item is skipped.
                            holder.item?.apply {
                                clickHandler.invoke(this)
                            }
                        }
                    }
                }
    }
}
