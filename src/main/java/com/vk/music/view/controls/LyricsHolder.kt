/*
 * Shows the lyrics of the bound player info's track, fetched with AudioGetLyrics. The text is
 * shown on success and errors are logged. A bind with the same lyrics id as the last one does
 * nothing, so rebinds during the same track keep the loaded text and any running request.
 */
package com.vk.music.view.controls

import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.audio.AudioGetLyrics
import com.vk.music.R
import com.vk.music.dto.PlayerInfo
import com.vk.music.logger.MusicLogger
import com.vk.music.player.PlayerModel
import com.vtosters.lite.ui.holder.RecyclerHolder
import io.reactivex.disposables.Disposable

/** The player's lyrics page: the text of the current track's lyrics, loaded once per track. */
class LyricsHolder(parent: ViewGroup, private val playerModel: PlayerModel) :
    RecyclerHolder<PlayerInfo>(R.layout.audio_player_lyrics, parent) {

    private val textView: TextView = itemView.findViewById(R.id.audio_player_lyrics_text)
    /**
     * 0 means no lyrics and is also what a missing track maps to, so the first bind of such a
     * track changes nothing.
     */
    private var lyricsId = 0
    private var request: Disposable? = null

    override fun onBind(item: PlayerInfo) {
        val track = item.trackInfo?.track
        val id = track?.lyricsId ?: 0
        if (id == lyricsId) return
        lyricsId = id
        // The previous track's pending request is dropped first, so its late answer cannot
        // overwrite the new track's text.
        request?.dispose()
        textView.text = null
        if (id == 0) return
        request = AudioGetLyrics(id).toUiObservable().subscribe({ textView.text = it }, { MusicLogger.e(it) })
    }
}
