/*
 * Wraps plain text in a ZXing ParsedResult whose display result is that text.
 */
package com.vk.media.camera.m

import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.ParsedResultType

class TextResult(private val text: String, type: ParsedResultType) : ParsedResult(type) {
    override fun getDisplayResult() = text
}
