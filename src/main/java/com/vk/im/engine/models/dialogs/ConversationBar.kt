/*
 * Holds a conversation bar with its buttons and writes both through the Serializer. The bar writes
 * name, text and icon, then its buttons as a list of Button objects. Each button is written as id,
 * text, type key and value, and CREATOR reads everything back in the same order.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer

/** The bar that a conversation shows above its messages: a name, a text, an icon and buttons. */
data class ConversationBar(
    val name: String = "",
    val text: String = "",
    val icon: String = "",
    val buttons: List<Button> = emptyList()
) : Serializer.StreamParcelableAdapter() {

    /**
     * Each type is stored by its key string, so constants can be reordered without changing stored
     * data; a null or unrecognised key reads back as UNKNOWN.
     */
    enum class ButtonType(val key: String) {
        PRIMARY("primary"),
        SECONDARY("secondary"),
        LINK("link"),
        CALLBACK("callback"),
        UNKNOWN("");

        companion object {
            @JvmStatic
            fun fromKey(key: String?): ButtonType = values().firstOrNull { it.key == key } ?: UNKNOWN
        }
    }

    /** One button: its id, the text on it, how it looks and acts, and a link or callback value. */
    data class Button(
        val id: String = "",
        val text: String = "",
        val type: ButtonType = ButtonType.UNKNOWN,
        val value: String = ""
    ) : Serializer.StreamParcelableAdapter() {

        override fun serializeTo(s: Serializer) {
            s.writeString(id)
            s.writeString(text)
            s.writeString(type.key)
            s.writeString(value)
        }

        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<Button>() {
                // Every string except the type key must be non-null in the stream, or !! throws.
                override fun createFromSerializer(s: Serializer) =
                    Button(s.readString()!!, s.readString()!!, ButtonType.fromKey(s.readString()), s.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Button>(size)
            }
        }
    }

    override fun serializeTo(s: Serializer) {
        s.writeString(name)
        s.writeString(text)
        s.writeString(icon)
        // Read back with readArrayList; a null list in the stream fails on !!.
        s.writeStreamParcelableList(buttons)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ConversationBar>() {
            override fun createFromSerializer(s: Serializer) = ConversationBar(
                s.readString()!!, s.readString()!!, s.readString()!!,
                s.readArrayList<Button>(Button::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ConversationBar>(size)
        }
    }
}
