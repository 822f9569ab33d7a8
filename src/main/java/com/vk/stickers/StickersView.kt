/*
 * Shows a text saying there are no stickers, centered over the whole view. Callers set a Listener
 * on it, but the view itself never calls that listener. EMPTY is the default, so the field is
 * never null.
 */
package com.vk.stickers

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.dto.stickers.StickerItem
import com.vtosters.lite.R

/**
 * The stickers and emoji keyboard. The sticker packs are no part of this tree ([Stickers] is a
 * stand-in with none), so it shows that there are no stickers.
 */
class StickersView(context: Context) : FrameLayout(context) {

    /** Told what the user picks on the keyboard. */
    interface Listener {
        fun onStickerSelected(packId: Int, item: StickerItem, referrer: String)

        fun onEmojiSelected(item: String)

        fun onBackspace()

        companion object {
            /** A listener that does nothing, for a keyboard no field listens to. */
            @JvmField
            val EMPTY: Listener = object : Listener {
                override fun onStickerSelected(packId: Int, item: StickerItem, referrer: String) {}

                override fun onEmojiSelected(item: String) {}

                override fun onBackspace() {}
            }
        }
    }

    /**
     * Starts as EMPTY instead of null, so callers can call it without a null check.
     */
    var listener: Listener = Listener.EMPTY

    init {
        addView(TextView(context).apply {
            setText(R.string.stickers_none)
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
