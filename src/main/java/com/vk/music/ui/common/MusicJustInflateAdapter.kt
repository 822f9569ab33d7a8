/*
 * Adapter for one row built from a fixed layout that carries no data. Its single item is a shared
 * marker object, and each row is the inflated layoutId wrapped in a holder whose bind does
 * nothing. The companion returns the separator and stub layout ids, which callers can pass as
 * layoutId.
 */
package com.vk.music.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.lists.SingleAdapter

open class MusicJustInflateAdapter(@LayoutRes private val layoutId: Int)
    : SingleAdapter<Any, MusicViewHolder<Any>>() {

    /**
     * Created from the first parent's context and reused when later rows are inflated.
     */
    private var inflater: LayoutInflater? = null

    init {
        // Every instance holds the same PLACEHOLDER_DATA object as its item, because the rows need
        // no real data.
        item = PLACEHOLDER_DATA
    }

    override fun onBindViewHolder(holder: MusicViewHolder<Any>, position: Int) {
        holder.bind(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder<Any> {
        val safeInflater = inflater ?: LayoutInflater.from(parent.context).also { inflater = it }
        val view = safeInflater.inflate(layoutId, parent, false)
        return InflatedViewHolder(view)
    }

    private class InflatedViewHolder<T>(view: View) : MusicViewHolder<T>(view) {
        override fun bind(data: T) {
            // The inflated layout is static, nothing to bind
        }
    }

    companion object {
        val voidValue: Void? = null
        val PLACEHOLDER_DATA = Any()

        /** The layout of an empty row that keeps a separator's place. */
        @JvmStatic
        fun stub(): Int = com.vtosters.lite.R.layout.music_separator_stub

        /** The layout of a separator line. */
        @JvmStatic
        fun separator(): Int = com.vtosters.lite.R.layout.music_separator
    }

}
