package com.vk.catalog2.core

import com.vk.music.common.Music
import com.vk.music.player.PlayerModel

import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.CatalogEventsBus

/** What the view holders of one catalog screen share: its events bus, its routers and the player. */
class CatalogEntryPointParams @JvmOverloads constructor(
    private val eventsBus: CatalogEventsBus,
    private val router: CatalogRouter? = null,
    private val videoRouter: CatalogRouter? = null,
    private val showArtistInfo: Boolean = true,
    private val commandsBus: CatalogCommandsBus = CatalogCommandsBus()
) {
    private val playerModel: PlayerModel by lazy { Music.Dependencies.playerModelFactory.createPlayerModel() }

    fun eventsBus() = eventsBus

    /** The screen's commands, from its blocks to the screen and each other. */
    fun commandsBus() = commandsBus

    /** Opens the screen's sections, null where the screen has none. */
    fun router() = router

    /** Opens the screen's videos, null where the screen has none. */
    fun videoRouter() = videoRouter

    /** Whether the artist's block shows on an artist's page. */
    fun showArtistInfo() = showArtistInfo

    /** The app's player, for the blocks that play tracks. */
    fun playerModel(): PlayerModel = playerModel
}
