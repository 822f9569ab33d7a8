/*
 * Combines a posting draft and a boolean flag into one pair, for use as an RxJava BiFunction
 * combiner.
 */
package com.vk.newsfeed.posting

import com.vk.newsfeed.posting.dto.PostingDraft
import io.reactivex.functions.BiFunction
import kotlin.Pair

internal object DraftFlagZipper : BiFunction<PostingDraft, Boolean, Pair<PostingDraft, Boolean>> {

    override fun apply(t1: PostingDraft, t2: Boolean): Pair<PostingDraft, Boolean> {
        return Pair(t1, t2)
    }
}
