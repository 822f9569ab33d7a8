/*
 * Uploads a story attachment in three server steps. First it asks the stories API for an upload
 * server, the photo or the video variant, passing every non-null parameter from the attach's
 * upload params. Next it posts the file to that server, which yields an upload results string.
 * Last it sends that string to stories.save and writes the returned id, owner id and access key
 * back into the same attach. shouldUpload reports false for attaches that carry photo params.
 */
package com.vk.im.engine.internal.upload

import android.net.Uri
import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.dto.stories.util.StoryParamsUtils
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_parsers.StoriesUploadParser
import com.vk.im.engine.internal.api_parsers.StoryUploadInfoParser
import com.vk.im.engine.j.StoryConverter
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.h.StoryUploadModels
import com.vk.im.engine.models.upload.UploadServer
import org.json.JSONObject

/**
 * Загрузчик историй
 */
class StoryUploader(env: ImEnvironment, attach: AttachStory) :
    GenericUploader<AttachStory, UploadServer, String, StoryUploadModels>(env, attach) {

    override fun getSourceUri(): Uri {
        return Uri.fromFile(attach.localFile)
    }

    override fun getFallbackUri(): Uri {
        val config = env.config
        // videoParams must be set, or the !! throws. The provider is a function that is invoked to
        // get the converter, which is then cast to StoryConverter.
        return (config.storyConverterProvider()() as StoryConverter).convert(attach.videoParams!!, this)
    }

    override fun getUploadServer(): UploadServer {
        // uploadParams must be filled in before this runs; a null value throws here.
        val uploadParams = attach.uploadParams!!
        val builder = MethodCall.Builder()
        // Only attaches with photo params get the photo upload server; all others use the video
        // one.
        if (attach.hasPhotoParams())
            builder.method("stories.getPhotoUploadServer")
        else
            builder.method("stories.getVideoUploadServer")
        builder.args("is_one_time", attach.isActive)
        builder.internal(true)
        // В запрос попадают только заданные параметры
        StoryParamsUtils.forEachParam(uploadParams.storyUploadParams, uploadParams.commonUploadParams, uploadParams.analytics, false, fun(key: String, value: Any?) {
            if (value != null) builder.args(key, value)
        })
        return env.apiManager.execute(builder.build(), UploadServerParser.instance)
    }

    override fun shouldUpload(): Boolean {
        return !attach.hasPhotoParams()
    }

    override fun uploadFile(uploadServer: UploadServer, uri: Uri): String {
        // FallbackUploadHelper builds the POST call from each server URL it tries.
        // StoryUploadInfoParser turns the response into the string later passed to stories.save as
        // upload_results.
        return FallbackUploadHelper(createUploadCall = { uploadUrl ->
            HttpPostCall.Builder().apply {
                url(uploadUrl)
                // The file goes in the multipart field "photo" with the file name image.jpg.
                file("photo", uri, "image.jpg")
                background(true)
                timeout(this@StoryUploader.env.config.uploadTimeoutMs)
                retryCount(Uploader.defaultRetryCount())
            }.build()
        }, parser = StoryUploadInfoParser).uploadWithFallback(env.apiManager, uploadServer, this)
    }

    override fun buildSaveInfo(uploadResults: String): StoryUploadModels {
        val builder = MethodCall.Builder()
        builder.method("stories.save")
        builder.args("upload_results", uploadResults)
        builder.internal(true)
        return env.apiManager.execute(builder.build(), StoriesUploadParser)
    }

    override fun buildAttach(result: StoryUploadModels): Attach {
        // The existing attach is updated in place and returned, not copied.
        attach.story.id = result.id()
        attach.story.ownerId = result.ownerId()
        attach.story.accessKey = result.accessKey()
        return attach
    }

    override fun supports(attach: Attach): Boolean {
        return (attach is AttachStory)
    }

    private class UploadServerParser : VKApiResponseParser<UploadServer> {
        override fun parse(response: String): UploadServer {
            val json = JSONObject(response)
            // The server data sits under the top-level "response" key; if it is missing,
            // getJSONObject throws a JSONException.
            return UploadServer.parse(json.getJSONObject("response"))
        }

        companion object {
            val instance = UploadServerParser()
        }
    }
}
