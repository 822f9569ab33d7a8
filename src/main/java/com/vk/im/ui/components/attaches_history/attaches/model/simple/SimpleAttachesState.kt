/*
 * Immutable paging state for the plain attachment list: the items shown plus the loading, hasMore
 * and refreshing flags. copyState and copy never change an instance; they build a new one. The
 * state round-trips through a Serializer, and serializeTo and the Serializer constructor fix the
 * order of its fields.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.core.serialize.Serializer
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState

/**
 * The super call passes hasMore before loading, while this constructor takes loading before
 * hasMore, so keep both orders in mind when adding or moving parameters.
 */
class SimpleAttachesState(
    override val items: List<SimpleAttachListItem>,
    override val loading: Boolean,
    override val hasMore: Boolean,
    override val refreshing: Boolean
) : PageLoadingState<SimpleAttachListItem>(
    items,
    hasMore,
    loading,
    refreshing
) {

    /**
     * Field order must match serializeTo: list first, then loading, hasMore and refreshing.
     * A missing list fails the null assertion.
     */
    constructor(serializer: Serializer) : this(
        serializer.readArrayList(SimpleAttachListItem.CREATOR)!!,
        serializer.readBoolean(),
        serializer.readBoolean(),
        serializer.readBoolean()
    )

    // Null or mistyped arguments keep the current values.
    @Suppress("UNCHECKED_CAST")
    override fun copyState(
        items: List<*>?,
        hasMore: Boolean?,
        loading: Boolean?,
        refreshing: Boolean?
    ): SimpleAttachesState {
        // Example: copyState(null, true, null, null) keeps the items, loading and refreshing, and
        // sets only hasMore to true.
        return copy(
            items = items as? List<SimpleAttachListItem> ?: this.items,
            loading = loading ?: this.loading,
            hasMore = hasMore ?: this.hasMore,
            refreshing = refreshing ?: this.refreshing
        )
    }

    fun copy(
        items: List<SimpleAttachListItem> = this.items,
        loading: Boolean = this.loading,
        hasMore: Boolean = this.hasMore,
        refreshing: Boolean = this.refreshing
    ): SimpleAttachesState {
        return SimpleAttachesState(items, loading, hasMore, refreshing)
    }

    /**
     * Writes the fields in the order the Serializer constructor reads them, so changing one side
     * alone shifts every later field.
     */
    override fun serializeTo(s: Serializer) {
        s.writeList(items)
        s.writeBoolean(loading)
        s.writeBoolean(hasMore)
        s.writeBoolean(refreshing)
    }

    /**
     * Items compare by list equality, so two states are equal when they hold equal items in the
     * same order and have equal flags.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is SimpleAttachesState
                && items == other.items
                && loading == other.loading
                && hasMore == other.hasMore
                && refreshing == other.refreshing
    }

    /**
     * Example: with an items hash of 0 and loading=true, hasMore=false, refreshing=true, the steps
     * give 1, then 31, then 962.
     */
    override fun hashCode(): Int {
        var result = items.hashCode()
        result = 31 * result + (if (loading) 1 else 0)
        result = 31 * result + (if (hasMore) 1 else 0)
        result = 31 * result + (if (refreshing) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SimpleAttachesState(items=$items, loading=$loading, hasMore=$hasMore, refreshing=$refreshing)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<SimpleAttachesState> = object : Serializer.Creator<SimpleAttachesState>() {
            override fun createFromSerializer(s: Serializer): SimpleAttachesState {
                return SimpleAttachesState(s)
            }

            override fun newArray(size: Int): Array<SimpleAttachesState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
