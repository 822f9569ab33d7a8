/*
 * A section list and a title that can be carried through the project's Serializer, written as the
 * list and then the title.
 */
package com.vk.music.sections

import com.vk.core.serialize.Serializer
import com.vk.dto.music.Section

class MusicSectionsModelDataContainer(var items: ArrayList<Section>? = null, var title: String? = null) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeList(items)
        s.writeString(title)
    }

    companion object {
        @JvmField val CREATOR: Serializer.Creator<MusicSectionsModelDataContainer> = object : Serializer.Creator<MusicSectionsModelDataContainer>() {

            override fun createFromSerializer(s: Serializer) = MusicSectionsModelDataContainer(s)

            override fun newArray(size: Int) =  arrayOfNulls<MusicSectionsModelDataContainer>(size)
        }

    }

    /**
     * Reads in the same order that serializeTo writes: the list first, then the title.
     */
    constructor(s: Serializer) : this(s.readArrayList(Section::class.java.classLoader), s.readString())
}
