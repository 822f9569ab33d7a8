package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.NewsEntry

/** An empty row that closes a card whose last row has no bottom space of its own (view type 17). */
class PaddingHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(
    View(parent.context).apply { minimumHeight = Screen.dp(8) }, parent
)
