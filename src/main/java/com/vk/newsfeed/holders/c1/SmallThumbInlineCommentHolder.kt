package com.vk.newsfeed.holders.c1

import android.view.ViewGroup
import com.vtosters.lite.R

/**
 * An inline comment under a post with a photo, a video or an image document (row 60): its text
 * and the small picture of its first attachment, which opens the viewer or the player.
 */
class SmallThumbInlineCommentHolder(parent: ViewGroup) : ThumbInlineCommentHolder(R.layout.news_inline_comment_thumb, parent)
