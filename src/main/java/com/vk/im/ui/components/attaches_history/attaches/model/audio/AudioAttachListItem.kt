/*
 * Wraps one audio attachment with the id of its message and a playback state, so a list adapter
 * can show it and a Serializer stream can store it. The Serializer constructor reads the fields in
 * the order serializeTo writes them.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.ui.views.adapter_delegate.ListItem

data class AudioAttachListItem(
    val attachAudio: AttachAudio,
    val msgVkId: Int,
    val state: State
) : Serializer.StreamParcelableAdapter(), ListItem {
    /**
     * The item id is the attachment's id, so two items for the same audio share an id.
     */
    override fun getItemId(): Int = attachAudio.id

    enum class State {
        EMPTY,
        PLAYING,
        PAUSED
    }

    /**
     * State.valueOf throws if the stored name matches no constant, so renaming a State constant
     * breaks reading data written earlier.
     */
    constructor(s: Serializer) : this(
        s.readStreamParcelable<AttachAudio>(AttachAudio::class.java.classLoader)!!,
        s.readInt(),
        State.valueOf(s.readString()!!)
    )

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(attachAudio)
        s.writeInt(msgVkId)
        // The state is stored by its enum name
        s.writeString(state.name)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AudioAttachListItem> = object : Serializer.Creator<AudioAttachListItem>() {
            override fun createFromSerializer(s: Serializer): AudioAttachListItem = AudioAttachListItem(s)

            override fun newArray(size: Int): Array<AudioAttachListItem?> = arrayOfNulls(size)
        }
    }
}
