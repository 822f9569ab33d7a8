/*
 * Forwards upload notification events into the subject that carries the post request onward. A
 * failure is forwarded as an error. On completion, the saved custom poster's id and access hash
 * are first copied into the request params, and then the request is emitted with its posting
 * params. Other states are ignored.
 */
package com.vk.newsfeed.posting

import com.vk.api.wall.NewPostRequest
import com.vk.dto.newsfeed.SaveCustomPosterResponse
import com.vk.newsfeed.posting.dto.PostingParams
import com.vk.newsfeed.posting.dto.PostingRequestParams
import com.vtosters.lite.upload.UploadNotification
import io.reactivex.subjects.PublishSubject
import kotlin.Pair

internal class WrapPosterUploadLambda(
    private val subject: PublishSubject<Pair<NewPostRequest, PostingParams>>,
    private val posterParams: PostingRequestParams,
    private val request: NewPostRequest,
    private val params: PostingParams
) : (UploadNotification.Event) -> Unit {

    override fun invoke(event: UploadNotification.Event) {
        return handleUploadNotification(event)
    }

    private fun handleUploadNotification(event: UploadNotification.Event) {
        when (event.state) {
            // A failed event with no error still ends the subject, with a plain Throwable.
            UploadNotification.State.FAILED -> subject.onError(event.error ?: Throwable())
            UploadNotification.State.DONE -> {
                val saveCustomPosterResponse = event.result as? SaveCustomPosterResponse
                if (saveCustomPosterResponse != null) {
                    posterParams.backgroundId = saveCustomPosterResponse.id
                    posterParams.accessHash = saveCustomPosterResponse.accessHash
                }
                // This emits even when the result is not a SaveCustomPosterResponse, and in that
                // case the params are left unchanged.
                subject.onNext(Pair(request, params))
            }
            else -> {}
        }
    }
}
