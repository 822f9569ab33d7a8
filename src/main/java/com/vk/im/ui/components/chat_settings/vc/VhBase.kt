/*
 * Inflates the given layout against its parent without attaching it, and leaves bind empty so
 * subclasses override it only when needed.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

open class VhBase<T : ListItems>(@LayoutRes layoutRes: Int, group: ViewGroup) :
    ListItemViewHolder<T>(LayoutInflater.from(group.context).inflate(layoutRes, group, false)) {

    override fun bind(item: T) {}
}
