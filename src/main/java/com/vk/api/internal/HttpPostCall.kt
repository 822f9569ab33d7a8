/*
 * Describes a multipart upload. A Builder gathers the target address, the text fields, the file
 * parts and the transport options, and build() copies them into a call whose fields can't be
 * reassigned. The map and the list are fresh copies, so later changes to the builder don't reach a
 * call that is already built. The fields keep the order they were added in because LinkedHashMap
 * is used.
 */
package com.vk.api.internal

import android.net.Uri

/**
 * A multipart POST of files and fields to an upload address given by a getUploadServer call.
 */
class HttpPostCall private constructor(builder: Builder) {
    val url: String = builder.url
    val params: Map<String, String> = LinkedHashMap(builder.params)
    val files: List<FilePart> = ArrayList(builder.files)
    val isBackground: Boolean = builder.background
    val timeoutMs: Long = builder.timeoutMs
    val retryCount: Int = builder.retryCount

    class FilePart(val name: String, val uri: Uri, val fileName: String)

    class Builder {
        internal var url: String = ""
        internal val params = LinkedHashMap<String, String>()
        internal val files = ArrayList<FilePart>()
        internal var background = false
        internal var timeoutMs = 0L
        internal var retryCount = 0

        fun url(url: String) = apply { this.url = url }

        /**
         * A repeated name replaces the earlier value but keeps its first position.
         */
        fun param(name: String, value: String) = apply { params[name] = value }

        /** Without a file name the last segment of the uri is sent. */
        @JvmOverloads
        fun file(name: String, uri: Uri, fileName: String = uri.lastPathSegment ?: name) =
            apply { files.add(FilePart(name, uri, fileName)) }

        fun background(background: Boolean) = apply { this.background = background }

        fun timeout(timeoutMs: Long) = apply { this.timeoutMs = timeoutMs }

        fun retryCount(retryCount: Int) = apply { this.retryCount = retryCount }

        fun build(): HttpPostCall {
            // An empty url (the builder's default) makes build throw IllegalArgumentException, so
            // url() must be called before build().
            require(url.isNotEmpty()) { "url is not set" }
            return HttpPostCall(this)
        }
    }
}
