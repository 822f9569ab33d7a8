/*
 * Hands the poster editor its Poster.Constants, or null when there are none.
 */
package com.vk.newsfeed.posting

import com.vk.dto.newsfeed.entries.Poster

/** The presenter of the composer's poster part. */
interface PostingContractsPosterEditorPresenter {
    fun getConstants(): Poster.Constants?
}
