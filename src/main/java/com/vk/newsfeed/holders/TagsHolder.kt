/*
 * Shows a fave entry's tags as a row in which tapping a tag selects it through FaveController.
 * When the entry has no tags, the row shrinks to zero height so it takes no space in the list.
 * Otherwise it wraps its content with a minimum height of 48 dp.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.fave.FaveController
import com.vk.fave.views.FaveTagViewGroup
import com.vk.medianative.R

class TagsHolder : BaseNewsEntryHolder<FaveEntry> {
    private val tagsView: FaveTagViewGroup = itemView.findViewById(R.id.tags_view)

    init {
        tagsView.setClickByTag { tag -> FaveController.selectTag(tag) }
        // Clears any click listener on the group itself, so only the tag clicks act.
        tagsView.setOnClickListener(null)
    }

    constructor(parent: ViewGroup) : super(2131559789, parent)

    override fun onBind(entry: FaveEntry) {
        entry?.let { e ->
            tagsView.setTags(e.faveItem.tags)

            if (!e.faveItem.tags.isEmpty()) {
                itemView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                itemView?.minimumHeight = Screen.dp(48)
            } else {
                itemView?.layoutParams?.height = 0
                itemView?.minimumHeight = 0
            }
            itemView?.invalidate()
        }
    }
}
