package com.vk.newsfeed.h0

import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.ui.posts.PostDisplayItem

/** A row showing several attachments of an entry together (the grid of its photos and videos, view type 5). */
class AttachmentsPostDisplayItem(
    entry: NewsEntry,
    rootEntry: NewsEntry,
    viewType: Int,
    val attachments: List<Attachment>
) : PostDisplayItem(entry, rootEntry, viewType)
