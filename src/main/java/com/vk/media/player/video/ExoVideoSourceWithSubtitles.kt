/*
 * A single read-only property that is null when the source gives no language.
 */
package com.vk.media.player.video

/**
 * A source that carries subtitles in its stream: the language to pick among its text tracks.
 */
interface ExoVideoSourceWithSubtitles {
    val subtitleLanguage: String?
}
