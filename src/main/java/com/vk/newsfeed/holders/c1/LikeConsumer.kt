/*
 * Applies a successful like request to a comment by inverting its liked flag; the result's content
 * is never read.
 */
package com.vk.newsfeed.holders.c1

import com.vk.dto.newsfeed.activities.Comment
import com.vtosters.lite.api.wall.WallLike
import io.reactivex.functions.Consumer

/**
 * Holds the comment that was bound when the tap happened, so the flip lands on that object even if
 * the row has since been rebound.
 */
internal class LikeConsumer(private val comment: Comment) : Consumer<WallLike.Result> {
    override fun accept(result: WallLike.Result) {
        comment.isLiked = !comment.isLiked
    }

}
