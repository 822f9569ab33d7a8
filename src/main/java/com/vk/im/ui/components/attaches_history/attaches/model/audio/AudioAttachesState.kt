/*
 * An immutable paging state for the audio list that holds the items plus the loading, hasMore and
 * refreshing flags and can be written to a Serializer. copyState gives generic callers an updated
 * copy and replaces only the fields whose arguments are non-null.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.core.serialize.Serializer
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState

/**
 * The primary constructor takes loading before hasMore, while the superclass gets hasMore before
 * loading, so positional arguments need care.
 */
data class AudioAttachesState(
    override val items: List<AudioAttachListItem>,
    override val loading: Boolean,
    override val hasMore: Boolean,
    override val refreshing: Boolean
) : PageLoadingState<AudioAttachListItem>(items, hasMore, loading, refreshing) {

    /**
     * Reads the list followed by loading, hasMore and refreshing, matching serializeTo's order.
     */
    constructor(s: Serializer) : this(
        s.readArrayList(AudioAttachListItem.CREATOR)!!,
        s.readBoolean(),
        s.readBoolean(),
        s.readBoolean()
    )

    override fun copyState(
        items: List<*>?,
        hasMore: Boolean?,
        loading: Boolean?,
        refreshing: Boolean?
    ): PageLoadingState<AudioAttachListItem> {
        // A null or non-List argument keeps the current items. Because of type erasure the element
        // cast is unchecked, so a list of any element type passes here and fails only when an
        // element is used.
        @Suppress("UNCHECKED_CAST")
        val newList = items as? List<AudioAttachListItem> ?: this.items
        // A null argument keeps the current value for each field.
        return copy(newList, loading ?: this.loading, hasMore ?: this.hasMore, refreshing ?: this.refreshing)
    }

    /**
     * The write order here must stay the same as the read order in the Serializer constructor.
     */
    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelableList(items)
        s.writeBoolean(loading)
        s.writeBoolean(hasMore)
        s.writeBoolean(refreshing)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AudioAttachesState> = object : Serializer.Creator<AudioAttachesState>() {
            override fun createFromSerializer(s: Serializer): AudioAttachesState = AudioAttachesState(s)

            override fun newArray(size: Int): Array<AudioAttachesState?> = arrayOfNulls(size)
        }
    }
}
