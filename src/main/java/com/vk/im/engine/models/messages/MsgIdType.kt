/*
 * Gives each kind of message id an int code and maps a code back to its kind.
 */
package com.vk.im.engine.models.messages

/** Which id of a message is meant: the local one of the storage or the server's one. */
enum class MsgIdType(val id: Int) {
    LOCAL_ID(0),
    VK_ID(1);

    companion object {
        /**
         * A code that matches no kind throws NoSuchElementException, because first finds nothing.
         */
        @JvmStatic
        fun fromId(id: Int): MsgIdType = values().first { it.id == id }
    }
}
