/*
 * Maps a message's sync state to its stored int and gives lists of the synced and unsynced states.
 */
package com.vk.im.engine.models.messages

/** Whether a message is as on the server ([DONE]) or still on its way there; stored as [state]. */
enum class MsgSyncState(val state: Int) {
    DONE(0),
    SENDING(1),
    EDITING(2),
    /** Sending failed; the message waits to be sent again or deleted. */
    FAILED(3);

    companion object {
        /** The states of messages that are as on the server. */
        @JvmStatic
        fun defaultStates(): List<MsgSyncState> = listOf(DONE)

        /**
         * Every state but DONE, that is SENDING, EDITING and FAILED.
         */
        @JvmStatic
        fun notSynced(): List<MsgSyncState> = values().filter { it != DONE }

        /**
         * An unknown int, such as 7, falls back to DONE.
         */
        @JvmStatic
        fun fromInt(state: Int): MsgSyncState = values().firstOrNull { it.state == state } ?: DONE
    }
}
