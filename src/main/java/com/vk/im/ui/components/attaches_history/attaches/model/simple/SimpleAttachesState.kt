package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.core.serialize.Serializer
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState

class SimpleAttachesState(
    override val list: List<SimpleAttachListItem>,
    override val loading: Boolean,
    override val pageLoading: Boolean,
    override val refreshing: Boolean
) : PageLoadingState<SimpleAttachListItem>(
    list,
    loading,
    pageLoading,
    refreshing
) {

    /**
     * Field order must match writeToParcel: list first, then loading, pageLoading and refreshing.
     * A missing list fails the null assertion.
     */
    constructor(serializer: Serializer) : this(
        serializer.createArrayList(SimpleAttachListItem.CREATOR)!!,
        serializer.readBoolean(),
        serializer.readBoolean(),
        serializer.readBoolean()
    )

    // Null or mistyped arguments keep the current values.
    @Suppress("UNCHECKED_CAST")
    override fun copyState(
        items: List<*>?,
        loading: Boolean?,
        pageLoading: Boolean?,
        refreshing: Boolean?
    ): SimpleAttachesState {
        // The cast checks only that items is a List; the element type is not checked at runtime.
        return copy(
            list = items as? List<SimpleAttachListItem> ?: this.list,
            loading = loading ?: this.loading,
            pageLoading = pageLoading ?: this.pageLoading,
            refreshing = refreshing ?: this.refreshing
        )
    }

    fun copy(
        list: List<SimpleAttachListItem> = this.list,
        loading: Boolean = this.loading,
        pageLoading: Boolean = this.pageLoading,
        refreshing: Boolean = this.refreshing
    ): SimpleAttachesState {
        return SimpleAttachesState(list, loading, pageLoading, refreshing)
    }

    /**
     * This write order is the read order of the serializer constructor; changing one requires
     * changing the other.
     */
    override fun serializeTo(s: Serializer) {
        s.writeList(list)
        s.writeBoolean(loading)
        s.writeBoolean(pageLoading)
        s.writeBoolean(refreshing)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is SimpleAttachesState
                && list == other.list
                && loading == other.loading
                && pageLoading == other.pageLoading
                && refreshing == other.refreshing
    }

    /**
     * Each flag adds 1 or 0 after multiplying by 31. For example, an empty list hashes to 1, so
     * with all flags false the result is 1 * 31 * 31 * 31 = 29791.
     */
    override fun hashCode(): Int {
        var result = list.hashCode()
        result = 31 * result + (if (loading) 1 else 0)
        result = 31 * result + (if (pageLoading) 1 else 0)
        result = 31 * result + (if (refreshing) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SimpleAttachesState(list=$list, loading=$loading, pageLoading=$pageLoading, refreshing=$refreshing)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<SimpleAttachesState> = object : Serializer.Creator<SimpleAttachesState> {
            override fun createFromParcel(s: Serializer): SimpleAttachesState {
                return SimpleAttachesState(s)
            }

            override fun newArray(size: Int): Array<SimpleAttachesState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
