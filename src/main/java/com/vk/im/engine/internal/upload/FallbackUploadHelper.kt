/*
 * Posts a file to an upload server and, if that attempt throws, repeats it once at the server's
 * fallback URL.
 */
package com.vk.im.engine.internal.upload

import com.vk.api.internal.HttpPostCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiProgressListener
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.models.upload.UploadServer

internal class FallbackUploadHelper<RESULT> (private val createUploadCall: (String) -> HttpPostCall,
                                             private val parser: VKApiResponseParser<RESULT>){

    fun uploadWithFallback(apiManager: VKApiManager, uploadServer: UploadServer, listener: VKApiProgressListener = VKApiProgressListener.EMPTY): RESULT {
        val uploadUrl = uploadServer.uploadUrl
        val postCall = createUploadCall.invoke(uploadUrl)
        try {
            return apiManager.execute(postCall, listener, parser)
        } catch (primaryException: Exception) {
            val fallback = uploadServer.fallbackUploadUrl
            // The retry happens only when a fallback URL exists and differs from the primary one;
            // otherwise the first exception is rethrown.
            if (fallback != null && fallback != uploadUrl) {
                val postBuilder = createUploadCall.invoke(fallback)
                // If the fallback attempt also throws, its exception propagates and the primary
                // one is lost.
                return apiManager.execute(postBuilder, listener, parser)
            }
            throw primaryException
        }
    }

}
