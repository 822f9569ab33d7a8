/*
 * Builds a wall post off the main thread: each picked photo goes through a three-step upload whose
 * result string becomes an attachment, then one post request carries the owner, the trimmed text
 * and those attachments. Every network call here blocks, so the work runs inside fromCallable on
 * the io scheduler, and an exception from any step ends the whole post in onError. The companion's
 * upload helpers share send, which streams a content address to an upload address as one multipart
 * form field.
 */
package com.vtosters.lite.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.vk.api.base.ApiRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.wall.NewPostRequest
import com.vk.mediastore.system.MediaStoreEntry
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import org.json.JSONObject

/**
 * Publishes a post on the user's wall from outside the composer (the feed's "new post" notice):
 * each picked photo uploaded to the wall (photos.getWallUploadServer, the file, photos.saveWallPhoto),
 * then wall.post with the text and the photos. [callback] hears the end on the main thread.
 */
class PostPublisher(private val callback: Callback) {

    interface Callback {
        fun onError(error: VKApiExecutionException?)
        fun onSuccess()
    }

    fun publish(context: Context, text: CharSequence?, items: List<MediaStoreEntry>?) {
        val message = text?.toString()?.trim().orEmpty()
        val photos = items.orEmpty()
        // With nothing to post the method returns without touching the callback, so a blank text
        // with no photos reports neither success nor error.
        if (message.isEmpty() && photos.isEmpty()) return
        Observable.fromCallable {
            val request = NewPostRequest()
            request.param("owner_id", VKAccountManager.getCurrent().uid)
            request.param("message", message)
            // Photos upload one after another in the picked order, and a failing one stops the
            // post before wall.post is sent.
            photos.forEach { request.addAttachment(uploadPhoto(context, it.uri)) }
            request.executeSync()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            callback.onSuccess()
        }, { error ->
            callback.onError(error as? VKApiExecutionException ?: VKApiExecutionException(-1, "wall.post", error.toString()))
        })
    }

    companion object {
        /** Uploads the picture at [uri] as a wall photo and gives it as an attachment ("photo{owner}_{id}"); the composer's device photos go the same way. */
        @JvmStatic
        fun uploadPhoto(context: Context, uri: Uri): String {
            val server = object : ApiRequest<String>("photos.getWallUploadServer") {
                override fun parse(response: JSONObject) = response.getJSONObject("response").getString("upload_url")
            }.executeSync()
            val answer = send(context, server, "photo", "photo.jpg", uri)
            return object : ApiRequest<String>("photos.saveWallPhoto") {
                override fun parse(response: JSONObject): String {
                    val photo = response.getJSONArray("response").getJSONObject(0)
                    // Only the first saved photo is used, so owner_id 10 and id 20 give
                    // "photo10_20".
                    return "photo${photo.getInt("owner_id")}_${photo.getInt("id")}"
                }
            }.apply {
                // Keys missing from the upload answer do not throw here, because optString fills
                // in a default and the save request is still sent.
                param("server", answer.optString("server"))
                param("photo", answer.optString("photo"))
                param("hash", answer.optString("hash"))
            }.executeSync()
        }

        /** Uploads the video at [uri]: video.save makes the video and gives the address its file goes to ("video{owner}_{id}"). */
        @JvmStatic
        fun uploadVideo(context: Context, uri: Uri): String {
            val video = object : ApiRequest<JSONObject>("video.save") {
                override fun parse(response: JSONObject) = response.getJSONObject("response")
            }.executeSync()
            // The upload's own answer is ignored and the attachment comes from video.save's reply,
            // so owner_id -5 and video_id 7 give "video-5_7".
            send(context, video.getString("upload_url"), "video_file", fileName(context, uri) ?: "video.mp4", uri)
            return "video${video.getInt("owner_id")}_${video.getInt("video_id")}"
        }

        /** Uploads the file at [uri] as a document (docs.getUploadServer, the file, docs.save) and gives it as an attachment ("doc{owner}_{id}"). */
        @JvmStatic
        fun uploadDocument(context: Context, uri: Uri): String {
            val server = object : ApiRequest<String>("docs.getUploadServer") {
                override fun parse(response: JSONObject) = response.getJSONObject("response").getString("upload_url")
            }.executeSync()
            val answer = send(context, server, "file", fileName(context, uri) ?: "file", uri)
            return object : ApiRequest<String>("docs.save") {
                override fun parse(response: JSONObject): String {
                    // docs.save nests the document under response.doc, whereas the photo reply is
                    // an array.
                    val doc = response.getJSONObject("response").getJSONObject("doc")
                    return "doc${doc.getInt("owner_id")}_${doc.getInt("id")}"
                }
            }.param("file", answer.optString("file")).executeSync()
        }

        /** The name the system gives the file at [uri] (a picker's content address), else the address's last part. */
        @JvmStatic
        fun fileName(context: Context, uri: Uri): String? =
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment

        /** Posts the file at [uri] to the upload address [url] as the form's [field] and gives the server's answer. */
        private fun send(context: Context, url: String, field: String, name: String, uri: Uri): JSONObject {
            // Only the photo field is labelled JPEG; video and document parts go out as generic
            // binary.
            val media = MediaType.parse(if (field == "photo") "image/jpeg" else "application/octet-stream")
            val part = object : RequestBody() {
                override fun contentType(): MediaType? = media
                override fun writeTo(sink: BufferedSink) {
                    // The file is read while OkHttp writes the body, not beforehand, and the
                    // stream is closed after copying; a provider that returns no stream throws
                    // here.
                    context.contentResolver.openInputStream(uri)!!.use { it.copyTo(sink.outputStream()) }
                }
            }
            // The part gives no length, so its size stays unknown and the file never has to be
            // read into memory first.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(field, name, part).build()
            // Runs on the calling thread with a fresh client, and the whole reply is read as text
            // that must be a JSON object, otherwise a JSONException is thrown.
            return JSONObject(OkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute().use { it.body()!!.string() })
        }
    }
}
