/*
 * Wraps one HistoryAttach as a list item that can be written to and read back from a Serializer
 * stream. Its id, item id, validity, equality and hash all come from the wrapped attach, so two
 * items over equal attaches count as the same item.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.WithId
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.views.adapter_delegate.ListItem

class SimpleAttachListItem(
    val historyAttach: HistoryAttach
) : Serializer.StreamParcelableAdapter(), ListItem, WithId {
    /**
     * Reads back the single parcelable that serializeTo writes, and throws through the non-null
     * assertion if that read gives null.
     */
    private constructor(serializer: Serializer) : this(
        serializer.readParcelable<HistoryAttach>(HistoryAttach::class.java.classLoader)!!
    )

    /**
     * Gives the same value as getItemId, taken from the wrapped attach's id.
     */
    override val id: Int
        get() = historyAttach.id

    override fun getItemId(): Int = historyAttach.id

    override fun isValid(): Boolean {
        return historyAttach.isValid()
    }

    /**
     * Ignores this item's own attach and wraps the given attach in a new item.
     */
    fun copyWithAttach(historyAttach: HistoryAttach): SimpleAttachListItem {
        return SimpleAttachListItem(historyAttach)
    }

    override fun serializeTo(s: Serializer) {
        s.writeParcelable(historyAttach)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is SimpleAttachListItem && historyAttach == other.historyAttach
    }

    override fun hashCode(): Int {
        return historyAttach.hashCode()
    }

    override fun toString(): String {
        return "SimpleAttachListItem(historyAttach=$historyAttach)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<SimpleAttachListItem> = object : Serializer.Creator<SimpleAttachListItem>() {
            override fun createFromSerializer(s: Serializer) = SimpleAttachListItem(s)

            override fun newArray(size: Int) = arrayOfNulls<SimpleAttachListItem>(size)
        }
    }
}
