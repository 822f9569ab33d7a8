/*
 * Checks MenuCache's loading and caching against the server from ApiStandIn.start() and against
 * SerializerCache's disk copies. start() clears MenuCache so each test begins with nothing in
 * memory. saveAndWait writes a value and polls until it reads back, so a later MenuCache load
 * finds it on disk. The tests cover the order of menu emissions, keeping disk copies when both
 * requests fail, and a freshness window for games read from a timestamp in Preference. The last
 * test covers how the second item list of MenuResponse overrides the first.
 */
package com.vk.menu

import com.vk.api.ApiStandIn.idleUntil
import com.vk.api.ApiStandIn
import com.vk.common.cache.SerializerCache
import com.vk.core.preference.Preference
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.menu.MenuResponse
import com.vk.dto.menu.SuperAppMenuResponse
import com.vtosters.stubs.ApiError
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuCacheTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
        MenuCache.clear()
    }

    @After
    fun stop() {
        server.stop()
    }


    /**
     * Saves the value, then polls loadOptional until the stored value passes [stored]. An absent
     * value gives null, which fails the check, so polling continues.
     */
    private fun <T> saveAndWait(key: String, value: T, stored: (T) -> Boolean) {
        SerializerCache.save(key, value)
        idleUntil { SerializerCache.loadOptional<T>(key).blockingFirst().get()?.let(stored) == true }
    }

    @Test
    fun theCachedMenuShowsFirstThenTheServersMenuReplacesIt() {
        val cached = MenuResponse(listOf(MenuResponse.Item("games", true)), emptyList())
        saveAndWait("key_menu_cache_serialization", cached) { it == cached }
        val seen = ArrayList<MenuResponse?>()
        // Each emission is recorded as it.get(), which is null for an empty value.
        val subscription = MenuCache.menuObservable.subscribe { seen += it.get() }

        MenuCache.loadMenu(false)
        // Three emissions are expected in order: empty first, then the disk copy, then the
        // server's menu.
        idleUntil { seen.size == 3 }
        subscription.dispose()

        assertEquals(null, seen[0])
        assertEquals(cached, seen[1])
        // The server's menu replaces the cached one, with its own items in the server's order.
        assertEquals(listOf("music", "orders", "games"), seen[2]!!.getMenuItems().map { it.getName() })
    }

    @Test
    fun aFailedServerLoadKeepsTheMenusRestoredFromTheDisk() {
        val cached = MenuResponse(listOf(MenuResponse.Item("games", true)), emptyList())
        saveAndWait("key_menu_cache_serialization", cached) { it == cached }
        // the services' menu kept an hour ago
        saveAndWait("key_supper_app_menu_cache_serialization", SuperAppMenuResponse(JSONObject())) { true }
        // Seconds since the epoch, 3600 back from now, stored under the superApp key. The games
        // test below uses the same key pattern and units.
        Preference.putLong("menu_items", "menu_items_superapp_v_12338", System.currentTimeMillis() / 1000 - 3600)
        val asked = HashSet<String>()
        // Both methods record the call and then fail with error 10, so neither request returns
        // data.
        for (method in listOf("account.getMenu", "superApp.get")) server.on(method) { asked += method; throw ApiError(10, "Internal server error") }

        MenuCache.loadMenu(false)
        // each failure is handled once its request's handle is let go
        val menuRequest = MenuCache::class.java.getDeclaredField("menuDisposable").apply { isAccessible = true }
        // Waits until both requests were made and both handles are cleared, meaning each failure
        // has been handled, before checking the kept values.
        idleUntil { asked.size == 2 && menuRequest.get(null) == null && MenuCache.locationDisposable == null }
        assertEquals(cached, MenuCache.menuResponse)
        assertNotNull(MenuCache.superAppMenu)
    }

    @Test
    fun gamesComeFromTheDiskForSixHoursThenFromTheServer() {
        val games = ArrayList<List<ApiApplication>>()
        val subscription = MenuCache.gamesObservable.subscribe { games += it }
        MenuCache.loadGames()
        idleUntil { games.size == 1 }
        // With nothing on disk, the first load yields the server's 2 apps.
        assertEquals(2, games[0].size)

        // The disk copy is changed, to tell it from the server's.
        saveAndWait("key_menu_games_list", listOf(games[0][0])) { it.size == 1 }
        // A second load right after the first gives the 1-app disk copy, so it is served from
        // disk.
        MenuCache.loadGames()
        idleUntil { games.size == 2 }
        assertEquals(1, games[1].size)

        MenuCache.clear()
        // Sets the games timestamp 7 hours back, past the six-hour window, so the next load goes
        // to the server and yields 2 apps again.
        Preference.putLong("menu_items", "menu_items_games_v_12338", System.currentTimeMillis() / 1000 - 7 * 3600)
        MenuCache.loadGames()
        idleUntil { games.size == 3 }
        subscription.dispose()
        assertEquals(2, games[2].size)
    }

    @Test
    fun aSmartItemDecidesBeforeThePlainOneWhetherASectionIsMarked() {
        // The second list takes precedence. "orders" is off in the first list but on in the
        // second, so it reads as enabled. "music" appears only in the first list, on, so it is
        // enabled. "games" is absent, so it is disabled, and with a null response every item is
        // disabled.
        MenuCache.menuResponse = MenuResponse(
            listOf(MenuResponse.Item("orders", false), MenuResponse.Item("music", true)),
            listOf(MenuResponse.Item("orders", true))
        )
        assertTrue(MenuCache.isMenuItemEnabled(R.id.menu_orders))
        assertTrue(MenuCache.isMenuItemEnabled(R.id.menu_music))
        assertFalse(MenuCache.isMenuItemEnabled(R.id.menu_games))
        MenuCache.menuResponse = null
        assertFalse(MenuCache.isMenuItemEnabled(R.id.menu_music))
    }
}
