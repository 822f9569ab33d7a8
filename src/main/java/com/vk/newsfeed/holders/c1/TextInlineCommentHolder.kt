package com.vk.newsfeed.holders.c1

import android.view.ViewGroup
import com.vtosters.lite.R

/** An inline comment under a post that is text alone (row 59): author, time, text and its like. */
open class TextInlineCommentHolder(group: ViewGroup) : InlineCommentHolder(R.layout.news_inline_comment, group)
