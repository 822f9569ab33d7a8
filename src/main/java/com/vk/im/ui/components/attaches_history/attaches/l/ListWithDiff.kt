/*
 * Pairs the list to show with its DiffUtil result against the previous list.
 */
package com.vk.im.ui.components.attaches_history.attaches.l

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.ui.views.adapter_delegate.ListItem

data class ListWithDiff(
        val list: List<ListItem>,
        val diff: DiffUtil.DiffResult)
