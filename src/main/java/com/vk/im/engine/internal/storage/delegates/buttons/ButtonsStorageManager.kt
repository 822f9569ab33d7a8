/*
 * Keeps one row per pressed bot button whose callback answer is pending, keyed by the event id.
 * put adds the row, getKeyboard reads it back when the answer arrives, and remove drops it once
 * handled.
 */
package com.vk.im.engine.internal.storage.delegates.buttons

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment

/**
 * Bot keyboard buttons whose callback is awaited (bot_btn_in_loading), by the event id the server
 * answers with.
 */
class ButtonsStorageManager(private val env: StorageEnvironment) {

    /** A pressed button: where it is (a message's keyboard or a dialog's) and its place there. */
    data class LoadingButton(
        val eventId: String,
        val positionInKeyboard: Int,
        val msgLocalId: Int?,
        val dialogId: Int?,
        val carouselItemPosition: Int?,
        val typeId: Int
    )

    fun put(button: LoadingButton) {
        /**
         * msgLocalId, dialogId and carouselItemPosition may be null and are bound as SQL NULL.
         */
        env.database.execSQL("INSERT INTO bot_btn_in_loading(event_id, position_in_keyboard, msg_local_id, dialog_id, " +
            "carousel_item_position, type_id) VALUES(?,?,?,?,?,?)",
            arrayOf(button.eventId, button.positionInKeyboard, button.msgLocalId, button.dialogId, button.carouselItemPosition, button.typeId))
    }

    /**
     * Returns null when no row has the event id, and the first row when several do.
     */
    fun getKeyboard(eventId: String): LoadingButton? =
        env.database.rawQuery("SELECT event_id, position_in_keyboard, msg_local_id, dialog_id, carousel_item_position, type_id " +
            "FROM bot_btn_in_loading WHERE event_id = ?", arrayOf(eventId)).mapRows {
            // Each nullable column is checked with isNull first, so NULL comes back as null rather
            // than as a number.
            LoadingButton(it.getString(0), it.getInt(1), if (it.isNull(2)) null else it.getInt(2),
                if (it.isNull(3)) null else it.getInt(3), if (it.isNull(4)) null else it.getInt(4), it.getInt(5))
        }.firstOrNull()

    /**
     * Removing an unknown event id changes nothing.
     */
    fun remove(eventId: String) {
        env.database.execSQL("DELETE FROM bot_btn_in_loading WHERE event_id = ?", arrayOf(eventId))
    }
}
