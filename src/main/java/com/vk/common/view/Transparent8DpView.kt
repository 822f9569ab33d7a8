/*
 * Builds a bare list holder around an empty View that fills the list's width and is 8dp tall, so
 * the list leaves a gap of that height wherever the row sits.
 */
package com.vk.common.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/** An empty 8dp-high row that spaces the items of a list. */
object Transparent8DpView {
    @JvmStatic
    fun createHolder(context: Context): RecyclerView.ViewHolder {
        val view = View(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(8))
        }
        // The holder is anonymous because RecyclerView.ViewHolder is abstract, and it binds
        // nothing.
        return object : RecyclerView.ViewHolder(view) {}
    }
}
