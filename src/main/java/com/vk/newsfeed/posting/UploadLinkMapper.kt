/*
 * Turns an upload link into a poster upload. It appends the URL-encoded description and the
 * background fields to the link, runs the upload request on a background scheduler, and delivers
 * the result on the main thread.
 */
package com.vk.newsfeed.posting

import com.vk.api.wall.PosterUpload
import com.vk.api.wall.PosterUploadRequest
import com.vk.core.concurrent.VkExecutors
import com.vk.newsfeed.posting.dto.PostingParams
import com.vk.newsfeed.posting.dto.PostingRequestParams
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URLEncoder

internal class UploadLinkMapper(
    private val postingParams: PostingParams,
    val params: PostingRequestParams,
    private val groupId: Int?
) : Function<String, Observable<PosterUpload.Result>> {

    override fun apply(t: String): Observable<PosterUpload.Result> {
        return createUploadObservable(t)
    }

    fun createUploadObservable(s: String): Observable<PosterUpload.Result>
    {
        // An empty link throws here instead of producing an observable.
        if (s.isEmpty()) {
            throw IllegalArgumentException("upload link is null or empty")
        }

        val encode = URLEncoder.encode(postingParams.description, "UTF-8")

        // bkg_id joins the owner id and groupId with an underscore, so 12 and 34 give 12_34; a
        // null groupId is printed as "null".
        val uri = "$s&text=$encode&bkg_id=${params.ownerId}_$groupId&bkg_access_hash=${postingParams.parentParams?.accessHash ?: ""}"

        return PosterUploadRequest(uri, params.file).toObservable().subscribeOn(VkExecutors.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread())
    }
}
