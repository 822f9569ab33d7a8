/*
 * Applies a finished poster upload to the post request: it attaches the uploaded photo if there is
 * one, sets the poster background, and then passes the request on, paired with the posting params.
 */
package com.vk.newsfeed.posting

import com.vk.api.wall.NewPostRequest
import com.vk.api.wall.PosterUpload
import com.vk.newsfeed.posting.dto.PostingParams
import com.vk.newsfeed.posting.dto.PostingRequestParams
import io.reactivex.functions.Function
import kotlin.Pair

internal class PosterResultMapper(
    private val request: NewPostRequest,
    private val params: PostingRequestParams,
    private val groupId: Int?,
    private val postingParams: PostingParams
) : Function<PosterUpload.Result, Pair<NewPostRequest, PostingParams>> {

    override fun apply(result: PosterUpload.Result): Pair<NewPostRequest, PostingParams> {
        // Both ids must be non-zero; ownerId 5, photoId 7 and key k give "photo5_7_k".
        if (result.photoId != 0 && result.ownerId != 0) {
            request.addAttachment("photo${result.ownerId}_${result.photoId}_${result.accessKey}")
        }

        // groupId must be non-null, or the !! throws; a null hash becomes "".
        request.setPoster(params.ownerId, groupId!!, params.accessHash ?: "")

        return Pair(request, postingParams)
    }
}
