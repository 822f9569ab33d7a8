/*
 * Feeds a flat list of bot buttons into BotButtonVh rows, all inflated from one layout. The
 * callback and the wallpaper flag are shared by every row and passed into each bind. Replacing the
 * items or the callback, or changing the flag, triggers notifyDataSetChanged so that visible rows
 * rebind. Recycled holders release their click listener through unbind.
 */
package com.vk.im.ui.components.bot_keyboard

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.ui.R
/**
 * An adapter that shows a list of bot buttons.
 */
class BotKeyboardAdapter(
    private val inflater: LayoutInflater
) : RecyclerView.Adapter<BotButtonVh>() {

    private var items: List<BotButton> = emptyList()
    /**
     * Starts with the empty callback instance, so the field is never null even before setCallback.
     */
    private var callback: BotKeyboardCallback = BotKeyboardCallback.BotKeyboardCallbackEmpty.instance
    private var wallpaper: Boolean = false

    fun setCallback(callback: BotKeyboardCallback) {
        this.callback = callback
        notifyDataSetChanged()
    }

    fun setWallpaper(wallpaper: Boolean) {
        // Rebinding every row is skipped when the flag does not change.
        if (this.wallpaper != wallpaper) {
            this.wallpaper = wallpaper
            notifyDataSetChanged()
        }
    }

    fun getItem(position: Int): BotButton {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BotButtonVh {
        val view = inflater.inflate(R.layout.vkim_bot_button, parent, false)
        return BotButtonVh(view)
    }

    override fun onBindViewHolder(holder: BotButtonVh, position: Int) {
        val item = getItem(position)
        holder.bind(item, wallpaper, position, callback)
    }

    override fun onViewRecycled(holder: BotButtonVh) {
        holder.unbind()
    }

    fun setItems(items: List<BotButton>) {
        this.items = items
        notifyDataSetChanged()
    }
}
