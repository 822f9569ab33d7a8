/*
 * Base class for toolbar rows bound to playlist screen data. It is built either from a layout id,
 * inflated with the parent's layout params but not attached, or from a ready view. Its
 * configuration and layout hooks do nothing until a subclass overrides them.
 */
package com.vk.music.playlist.modern.h

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.ui.common.MusicViewHolder

abstract class MusicPlaylistToolbarViewHolder : MusicViewHolder<PlaylistScreenData>, OnConfigChangedListener {
    constructor(@LayoutRes layoutId: Int, viewGroup: ViewGroup): this(LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false))
    constructor(view: View): super(view)

    override fun onConfigurationChanged(newConfig: Configuration) {}

    open fun onLayoutChanged() {}
}
