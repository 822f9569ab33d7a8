/*
 * Bundles one catalog screen's shared objects and hands them out through plain getters. The
 * primary constructor takes all of them and has defaults. The secondary one, for a screen of its
 * own, always makes a fresh events bus and commands bus and turns artist info on. The player is
 * resolved lazily: the one passed in, or else one the app's factory makes on first use, and the
 * same player is returned after that.
 */
package com.vk.catalog2.core

import android.content.Context
import com.vk.music.common.Music
import com.vk.music.player.PlayerModel

import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.CatalogEventsBus
import com.vk.catalog2.core.util.CatalogOnClickListener

/** What the view holders of one catalog screen share: its events bus, its routers and the player. */
class CatalogEntryPointParams @JvmOverloads constructor(
    private val eventsBus: CatalogEventsBus,
    private val router: CatalogRouter? = null,
    private val videoRouter: CatalogRouter? = null,
    private val showArtistInfo: Boolean = true,
    private val commandsBus: CatalogCommandsBus = CatalogCommandsBus(),
    private val onClickListener: CatalogOnClickListener? = null,
    private val musicPlayer: PlayerModel? = null
) {
    /**
     * A screen of its own (a sheet over [context], named [ref] in the logs) whose blocks' clicks go
     * to [onClickListener] and whose tracks play on [musicPlayer] (the app's player where null).
     */
    constructor(
        context: Context,
        ref: String?,
        router: CatalogRouter?,
        videoRouter: CatalogRouter?,
        onClickListener: CatalogOnClickListener?,
        musicPlayer: PlayerModel? = null
    ) : this(CatalogEventsBus(), router, videoRouter, true, CatalogCommandsBus(), onClickListener, musicPlayer)

    /**
     * Created only on first call, so a screen that never plays anything makes no player, and every
     * later call returns the same one.
     */
    private val playerModel: PlayerModel by lazy { musicPlayer ?: Music.Dependencies.playerModelFactory.createPlayerModel() }

    /**
     * Returns the bus given at construction; each screen built with the secondary constructor gets
     * a bus of its own.
     */
    fun eventsBus() = eventsBus

    /** The screen's commands, from its blocks to the screen and each other. */
    fun commandsBus() = commandsBus

    /** Opens the screen's sections, null where the screen has none. */
    fun router() = router

    /** Opens the screen's videos, null where the screen has none. */
    fun videoRouter() = videoRouter

    /** Whether the artist's block shows on an artist's page. */
    fun showArtistInfo() = showArtistInfo

    /** Where the blocks' clicks go, null where the blocks handle them themselves. */
    fun onClickListener() = onClickListener

    /** What the sticker store's blocks ask of the app. */
    fun getStickersBridge(): com.vk.stickers.bridge.StickersBridge = com.vk.stickers.bridge.StickersBridge.getInstance()

    /** The player the screen's tracks play on, the app's unless the screen gave its own. */
    fun playerModel(): PlayerModel = playerModel
}
