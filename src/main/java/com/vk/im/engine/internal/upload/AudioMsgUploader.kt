/*
 * Uploads a recorded voice message in three steps, which the generic types tie together:
 * getUploadServer asks docs.getUploadServer for an audio_message target, uploadFile posts the
 * local file with its waveform and yields a String, buildSaveInfo passes that String to docs.save
 * to get AudioUploadModels, and buildAttach turns those models into the finished attach.
 */
package com.vk.im.engine.internal.upload

import android.net.Uri
import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_parsers.AudioMessageUploadParser
import com.vk.im.engine.internal.api_parsers.DocUploadParser
import com.vk.im.engine.internal.api_parsers.DocUploadServerParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.h.AudioUploadModels
import com.vk.im.engine.models.upload.UploadServer
import java.util.Arrays

/**
 * Uploads audio msg into VK docs
 */
internal class AudioMsgUploader(environment: ImEnvironment, msg: AttachAudioMsg)
    : GenericUploader<AttachAudioMsg, UploadServer, String, AudioUploadModels>(environment, msg) {

    /**
     * Builds one POST per URL through buildFileUploadCall and parses the reply into a String with
     * DocUploadParser, so the same request can be repeated against a fallback URL.
     */
    private val uploadHelper = FallbackUploadHelper<String>({ buildFileUploadCall(it) }, DocUploadParser)

    override fun getLocalFileUri(): Uri {
        return Uri.parse(attach.localFileUri)
    }

    override fun getUploadServer(): UploadServer {
        val args = MethodCall.Builder()
        args.method("docs.getUploadServer")
        args.args("type", "audio_message")
        args.requireAuth(true)
        return env.apiManager.execute(args.build(), DocUploadServerParser)
    }

    /**
     * Always throws NotImplementedError.
     */
    override fun getFallbackUri(): Uri = throw NotImplementedError()

    override fun supports(attach: Attach): Boolean {
        return attach is AttachAudio
    }

    override fun shouldUpload(): Boolean {
        return false
    }

    override fun uploadFile(server: UploadServer, uri: Uri): String {
        val apiManager = env.apiManager
        // The uri argument is not used; buildFileUploadCall reads getLocalFileUri itself, and this
        // uploader is passed as the progress listener.
        return uploadHelper.uploadWithFallback(apiManager, server, this)
    }

    override fun buildSaveInfo(file: String): AudioUploadModels {
        val args = MethodCall.Builder()
        args.method("docs.save")
        args.args("file", file)
        args.requireAuth(true)
        val apiCall = args.build()

        return env.apiManager.execute(apiCall, AudioMessageUploadParser)
    }

    override fun buildAttach(models: AudioUploadModels): Attach {
        // The returned id, owner, link and access key are written onto attach.copy(), not onto
        // attach itself.
        val msg = attach.copy()
        msg.id = models.id
        msg.ownerId = models.ownerId
        // Prefers the mp3 link and uses the ogg link only when the mp3 one is an empty string.
        msg.url = models.linkMp3.ifEmpty { models.linkOgg }
        msg.hash = models.accessKey
        return msg
    }

    private fun buildFileUploadCall(uploadUrl: String): HttpPostCall {
        val b = HttpPostCall.Builder()
        b.url(uploadUrl)
        b.file("file", getLocalFileUri())
        // Arrays.toString gives a form like "[1, 2, 3]", and dropping the spaces sends "[1,2,3]".
        b.param("waveform", Arrays.toString(attach.waveForm).replace(" ", ""))
        b.background(true)
        // The request is marked as background work and its timeout comes from the engine config.
        b.timeout(env.config.uploadTimeoutMs)
        return b.build()
    }

}
