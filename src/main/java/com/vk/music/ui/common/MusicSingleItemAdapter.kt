/*
 * Adapter for one item bound to a MusicViewHolder, plus a factory-based subclass so callers only
 * supply a holder constructor. onBindViewHolder passes the adapter's item and position to the
 * holder. FunctionalSingleItemAdapter creates each holder by calling the factory with the parent
 * and uses its tag for toString.
 */
package com.vk.music.ui.common

import android.view.ViewGroup
import com.vk.lists.SingleAdapter

abstract class MusicSingleItemAdapter<T, VH : MusicViewHolder<T>> : SingleAdapter<T, VH>() {

    companion object {
        fun <T, VH : MusicViewHolder<T>> create(
                factory: (ViewGroup) -> VH,
                tag: String?
        ): MusicSingleItemAdapter<T, VH> {
            return FunctionalSingleItemAdapter(factory, tag.toString())
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(item, position)
    }

    class FunctionalSingleItemAdapter<T, VH : MusicViewHolder<T>>(
            private val factory: (ViewGroup) -> VH,
            private val tag: String?
    ) : MusicSingleItemAdapter<T, VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return factory(parent)
        }

        override fun toString(): String {
            // Uses the default object string when tag is null.
            return tag ?: super.toString()
        }
    }
}
