/*
 * Shows the artist taken from a list block, with a button that follows or unfollows that artist
 * through MusicArtistModel. bind reads the artist and sets up the button. A tap sends the opposite
 * of the artist's current followed state and redraws the button when the call succeeds. Only one
 * follow call may run at a time.
 */
package com.vk.catalog2.core.holders.music.artist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.CatalogRouter
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.dto.music.Artist
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.d.MusicArtistModel
import com.vk.music.logger.MusicLogger
import com.vk.music.player.PlayerModel
import com.vtosters.lite.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The head of an artist's page: the artist's name and the follow / unfollow button. */
class ArtistInfoVh(
    @Suppress("unused") private val router: CatalogRouter?,
    @Suppress("unused") private val playerModel: PlayerModel,
    private val model: MusicArtistModel
) : CatalogViewHolder {

    private var nameView: TextView? = null
    private var followButton: TextView? = null
    private var artist: Artist? = null
    private var request: Disposable? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.catalog_artist_info, parent, false)
        nameView = view.findViewById(R.id.catalog_artist_name)
        followButton = view.findViewById<TextView>(R.id.catalog_artist_follow).also { button ->
            button.setOnClickListener { toggleFollow() }
        }
        return view
    }

    override fun bind(block: UIBlock) {
        // A block that is not a UIBlockList, or that has no artist, leaves artist null, which
        // hides the button.
        artist = (block as? UIBlockList)?.artist
        nameView?.text = artist?.name
        updateButton()
    }

    override fun unbind() {
        request?.dispose()
    }

    private fun toggleFollow() {
        val artist = artist ?: return
        // While a previous call is still running, taps are ignored. A null or finished request
        // lets the tap through.
        if (request?.isDisposed == false) return
        // Which call is made is decided by artist.isFollowed at the moment of the tap.
        val call = if (artist.isFollowed) model.unfollowArtist(artist, LAUNCH_CONTEXT) else model.followArtist(artist, LAUNCH_CONTEXT)
        // On success the button is redrawn from artist.isFollowed as it then stands; errors are
        // only logged.
        request = call.observeOn(AndroidSchedulers.mainThread()).subscribe({ updateButton() }, { MusicLogger.logError(it) })
    }

    private fun updateButton() {
        val button = followButton ?: return
        button.visibility = if (artist == null) View.GONE else View.VISIBLE
        button.setText(if (artist?.isFollowed == true) R.string.music_artist_unfollow else R.string.music_artist_follow)
    }

    private companion object {
        /**
         * The launch context passed to every follow and unfollow call.
         */
        val LAUNCH_CONTEXT: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.fromSource("artist_page")
    }
}
