package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.core.serialize.Serializer
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState

data class AudioAttachesState(
    override val list: List<AudioAttachListItem>,
    override val loading: Boolean,
    override val pageLoading: Boolean,
    override val refreshing: Boolean
) : PageLoadingState<AudioAttachListItem>(list, loading, pageLoading, refreshing) {

    /**
     * Reads the list followed by loading, pageLoading and refreshing, matching writeTo's order.
     */
    constructor(s: Serializer) : this(
        s.readStreamParcelableArrayList(AudioAttachListItem.CREATOR)!!,
        s.readBoolean(),
        s.readBoolean(),
        s.readBoolean()
    )

    override fun copyState(
        list: List<*>?,
        hasMore: Boolean?,
        pageLoading: Boolean?,
        refreshing: Boolean?
    ): PageLoadingState<AudioAttachListItem> {
        @Suppress("UNCHECKED_CAST")
        val newList = list as? List<AudioAttachListItem> ?: this.list
        // The hasMore argument is written into the loading field; a null argument keeps the
        // current value for each field.
        return copy(newList, hasMore ?: loading, pageLoading ?: this.pageLoading, refreshing ?: this.refreshing)
    }

    override fun writeTo(s: Serializer) {
        s.writeStreamParcelableList(list)
        s.writeBoolean(loading)
        s.writeBoolean(pageLoading)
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
