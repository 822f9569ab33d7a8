/*
 * A process-wide object that holds the menu's state. It keeps a fixed map from server section
 * names to row ids, counters per row id, the current list listener and an atomic state for the app
 * row. The web token is kept in preferences instead.
 */
package com.vk.menu

import com.vk.core.preference.Preference
import com.vk.core.util.AppContextHolder
import java.util.concurrent.atomic.AtomicInteger

/**
 * The menu's shared state: the sections the server names and the ids of their rows, the counters
 * shown beside the rows, and the list that shows them now.
 */
object MenuUtils {

    /** The list that shows the menu: it finds the row of a section (-1 when it has none). */
    interface MenuListener {
        fun findPositionByItemId(itemId: Int): Int
    }

    /** The state of the row of the VK app: 1 hides it, 2 and others pick its title. */
    @JvmField
    val vkAppState = AtomicInteger()

    /**
     * A row with no entry reads as 0 in getCounter.
     */
    private val counters = HashMap<Int, Int>()
    private var listener: MenuListener? = null

    /**
     * Unknown or null names miss this map, so getMenuItemId returns 0 for them.
     */
    private val itemIds = mapOf(
        "music" to R.id.menu_music,
        "market" to R.id.menu_market,
        "orders" to R.id.menu_orders,
        "games" to R.id.menu_games,
        "vkapp" to R.id.menu_vkapp
    )

    /**
     * Passing null drops the current list, and the last listener set replaces any earlier one.
     */
    fun setMenuListener(listener: MenuListener?) {
        this.listener = listener
    }

    /** The row id of the section the server names, 0 for a section the menu has no row for. */
    fun getMenuItemId(name: String?): Int = itemIds[name] ?: 0

    /** How many rows fit the screen's width, by the screen's formula. */
    fun countItems(count: (Int) -> Int): Int = count(AppContextHolder.context.resources.displayMetrics.widthPixels)

    fun getCounter(itemId: Int): Int = counters[itemId] ?: 0

    /** Keeps the token the web sign-in answered with, for the menu's web pages (none: forgets it). */
    fun saveToken(token: String?) {
        // Null and empty tokens both remove the key, so an empty token is never stored.
        if (token.isNullOrEmpty()) Preference.remove(PREFS, KEY_WEB_TOKEN) else Preference.putString(PREFS, KEY_WEB_TOKEN, token)
    }

    /**
     * The preference store and key under which saveToken keeps the web token.
     */
    private const val PREFS = "menu"
    private const val KEY_WEB_TOKEN = "web_auth_token"
}
