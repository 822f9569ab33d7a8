package com.vk.newsfeed.holders

import android.view.ViewGroup

/**
 * A shared post as one row (view type 97, when reposts are shown compact): whose it is and its
 * text; a tap opens it.
 */
class RepostCompactHolder(parent: ViewGroup) : BoardTopicPreviewHolder(parent)
