/*
 * Uploads one picture synchronously as multipart form data and parses the JSON reply; toObservable
 * defers the same work until something subscribes.
 */
package com.vk.api.wall

import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File

/** Sends a poster's picture [file] to the upload address [url]; its answer is the [PosterUpload.Result]. */
class PosterUploadRequest(private val url: String, private val file: File?) {

    fun executeSync(): PosterUpload.Result {
        // A null file fails at once with IllegalArgumentException, before any network work.
        val picture = requireNotNull(file) { "no picture to upload" }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", picture.name, RequestBody.create(MediaType.parse("image/jpeg"), picture))
            .build()
        // use closes the response; a missing body becomes an empty string, which JSONObject then
        // rejects with a JSONException.
        val answer = OkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute().use {
            it.body()?.string().orEmpty()
        }
        return PosterUpload.Result.parse(JSONObject(answer))
    }

    fun toObservable(): Observable<PosterUpload.Result> = Observable.fromCallable { executeSync() }
}
