package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vtosters.lite.R

/** An article attached to a post, as a card across the post (view type 48): its cover, title and author. */
class BigArticleHolder(parent: ViewGroup) : ArticleHolder(R.layout.post_big_article, parent)
