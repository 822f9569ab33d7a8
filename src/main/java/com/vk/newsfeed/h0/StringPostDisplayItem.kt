package com.vk.newsfeed.h0

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.ui.posts.PostDisplayItem

/** A row showing a plain text of its own (view type 37, SimpleTextHolder) inside an entry's card. */
class StringPostDisplayItem(entry: NewsEntry, viewType: Int, val text: CharSequence?) : PostDisplayItem(entry, viewType)
