package com.vtosters.lite.ui.holder.video

import android.view.ViewGroup

/**
 * The video of a post with one video (view type 58). The list plays it as it scrolls through the
 * row's item (AttachmentPostDisplayItem.autoPlay); the row itself shows it as the plain video row.
 */
class VideoAutoPlayHolder(parent: ViewGroup) : VideoSimpleHolder(parent)
