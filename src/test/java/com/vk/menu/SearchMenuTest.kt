/*
 * Drives the menu tab of MainActivity, opened by ShopFromMenu.menuTab after a fresh server start
 * and a cleared MenuCache. It covers the rows, their clicks, search, the QR camera and a narrow
 * layout. rows renders each adapter item as text: sections by title, headers prefixed with "# ",
 * games by title, and the services row as its app titles. Most tests idle until the adapter holds
 * all seven rows, since sections, services and games arrive from separate server calls. The QR
 * test feeds the camera preview a rotated code and expects the decoded link to be opened.
 */
package com.vk.menu

import com.vk.api.ApiStandIn.idleUntil
import android.widget.EditText
import android.hardware.Camera
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.vk.cameraui.CameraActivity
import com.vk.media.camera.CameraManager
import com.vk.api.ApiStandIn
import com.vk.common.cache.SerializerCache
import com.vk.market.ShopFromMenu
import com.vk.menu.g.SearchMenuGameItem
import com.vk.menu.g.SearchMenuHeaderItem
import com.vk.menu.g.SearchMenuItem
import com.vk.menu.g.SearchMenuServicesItem
import com.vk.music.fragment.MusicMainCatalogFragment
import com.vk.search.fragment.DiscoverSearchFragment
import com.vk.webapp.VkUiFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class SearchMenuTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.start()
        MenuCache.clear()
        activity = ShopFromMenu.menuTab()
    }

    @After
    fun stop() {
        server.stop()
    }


    /**
     * Unknown item kinds fall back to toString, so a new kind shows up in a failing assertion
     * instead of being dropped.
     */
    private fun rows(adapter: SearchMenuAdapter) = (0 until adapter.itemCount).map {
        when (val item = adapter[it]) {
            is SearchMenuItem -> item.menuItem.title.toString()
            is SearchMenuHeaderItem -> "# " + activity.getString(item.title)
            is SearchMenuGameItem -> item.app.title
            is SearchMenuServicesItem -> "services: " + item.list.apps.joinToString { it.title }
            else -> item.toString()
        }
    }

    private fun menuAdapter(id: Int) = activity.findViewById<RecyclerView>(id).adapter as SearchMenuAdapter

    @Test
    fun menuShowsTheSectionsAndTheServersGames() {
        val adapter = menuAdapter(R.id.recycler)
        // the rows come before the main menu's answer (account.getMenu), which marks the sections
        idleUntil { adapter.itemCount == 7 && MenuCache.isMenuItemEnabled(R.id.menu_orders) }
        assertEquals(listOf("Music", "My orders", "Games", "services: Taxi", "# Games", "Star Farm", "Word Puzzle"), rows(adapter))
        assertTrue(MenuCache.isMenuItemEnabled(R.id.menu_orders))
    }

    @Test
    fun aSectionOpensItsScreen() {
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        val adapter = list.adapter as SearchMenuAdapter
        idleUntil { adapter.itemCount > 0 }
        // Row 0 is the Music section.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        holder.itemView.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is MusicMainCatalogFragment }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is MusicMainCatalogFragment)
    }

    @Test
    fun theGamesSectionLoadsTheServersGamesPastTheDiskCopy() {
        idleUntil { menuAdapter(R.id.recycler).itemCount == 7 }
        // Within six hours a new menu tab shows the games' disk copy, changed here to tell it from the server's
        val star = (menuAdapter(R.id.recycler)[5] as SearchMenuGameItem).app
        SerializerCache.save("key_menu_games_list", listOf(star))
        idleUntil { SerializerCache.loadOptional<List<*>>("key_menu_games_list").blockingFirst().get()?.size == 1 }
        // A new tab within six hours shows the one-game disk copy.
        activity = ShopFromMenu.menuTab()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        val adapter = list.adapter as SearchMenuAdapter
        idleUntil { rows(adapter).takeLast(2) == listOf("# Games", "Star Farm") }

        // Row 2 is the Games section; clicking it must load the server's games past the disk copy.
        val games = adapter.createViewHolder(list, adapter.getItemViewType(2)).also { adapter.bindViewHolder(it, 2) }
        games.itemView.performClick()
        idleUntil { rows(adapter).takeLast(2) == listOf("Star Farm", "Word Puzzle") }
        assertEquals(listOf("Music", "My orders", "Games", "services: Taxi", "# Games", "Star Farm", "Word Puzzle"), rows(adapter))
    }

    @Test
    fun aGameOpensItsCard() {
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        val adapter = list.adapter as SearchMenuAdapter
        idleUntil { adapter.itemCount == 7 }
        // Row 6 is Word Puzzle.
        adapter.createViewHolder(list, adapter.getItemViewType(6)).also { adapter.bindViewHolder(it, 6) }.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val card = Robolectric.buildActivity(com.vtosters.lite.GameCardActivity::class.java, intent).setup().get()
        assertEquals("Word Puzzle", card.title)
        // The card must be told it was opened from the menu.
        assertEquals("menu", intent.getStringExtra(com.vtosters.lite.GameCardActivity.EXTRA_SOURCE))
    }

    @Test
    fun aServiceOfTheServerOpensItsApp() {
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // The services row holds its own RecyclerView; the wait lasts until that list has laid out
        // at least one child.
        idleUntil { (0 until list.childCount).any { list.getChildAt(it) is RecyclerView && (list.getChildAt(it) as RecyclerView).childCount > 0 } }
        val services = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<RecyclerView>().single()
        val taxi = services.getChildAt(0)
        assertEquals("Taxi", taxi.findViewById<android.widget.TextView>(R.id.title).text.toString())
        taxi.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is VkUiFragment }
        // The opened web app must carry the id the Taxi service has in the server's data.
        assertEquals(8001, activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper)!!.requireArguments().getInt(VkUiFragment.KEY_APP_ID))
    }

    @Test
    fun theQrButtonOpensTheCameraForACode() {
        // Registers camera 0 with the default facing, the back camera, and a sensor orientation of
        // 90 degrees.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        // Granting the permission up front lets the camera open without asking.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        activity.findViewById<android.view.View>(R.id.menu_search_qr).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertTrue(intent.getBooleanExtra("qr", false))
        val screen = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()

        // the back camera's preview shows a link's code: the decode worker's reader finds it and the link opens
        val link = "https://vk.com/qr_menu"
        // frameSize gives the preview size the camera screen works with.
        val (w, h) = screen.frameSize.let { it.width() to it.height() }
        // Width and height are swapped because the code is laid into the frame a quarter turn
        // rotated, to suit the 90-degree sensor.
        val code = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, h, w)
        // This is an NV21 buffer: w*h luma bytes plus half as many chroma bytes. Luma byte i, at
        // row i / w and column i % w, takes the module at x = h - 1 - row, y = column, so frame
        // row 0 reads the matrix column x = h - 1. Dark modules become 0, and every other byte,
        // chroma included, becomes -1, that is 255.
        val frame = ByteArray(w * h * 3 / 2) { i -> if (i < w * h && code[h - 1 - i / w, i % w]) 0 else -1 }
        val device = CameraActivity::class.java.getDeclaredField("device").apply { isAccessible = true }.get(screen)
        val camera = shadowOf((device as CameraManager.CameraProxy).camera())
        // The same frame is offered fifteen times through the camera's preview callback.
        repeat(15) { camera.invokePreviewCallback(frame) }
        // The screen finishes once it has opened the link.
        idleUntil { screen.isFinishing }
        assertEquals(link, shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun searchFiltersTheSectionsAndGames() {
        idleUntil { menuAdapter(R.id.recycler).itemCount == 7 }
        // The search mask opens DiscoverSearchFragment, which has its own result list.
        activity.findViewById<android.view.View>(R.id.search_mask).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is DiscoverSearchFragment }
        val results = menuAdapter(R.id.discover_search_results)
        val input = activity.findViewById<EditText>(R.id.search_line_view)

        // "far" matches only Star Farm, and its Games header stays with it.
        input.setText("far")
        idleUntil { rows(results) == listOf("# Games", "Star Farm") }
        assertEquals(listOf("# Games", "Star Farm"), rows(results))

        // Upper-case "MUS" still matches Music, so matching ignores case.
        input.setText("MUS")
        idleUntil { rows(results) == listOf("Music") }
        assertEquals(listOf("Music"), rows(results))
    }

    @Test
    @Config(qualifiers = "w240dp-h470dp")
    fun onANarrowScreenTheSectionsPastTheCountOpenFromMore() {
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        val adapter = list.adapter as SearchMenuAdapter
        // On the narrow screen, My orders and Games are folded into a More row, leaving six rows.
        idleUntil { adapter.itemCount == 6 }
        assertEquals(listOf("Music", "More", "services: Taxi", "# Games", "Star Farm", "Word Puzzle"), rows(adapter))

        val holder = adapter.createViewHolder(list, adapter.getItemViewType(1))
        adapter.bindViewHolder(holder, 1)
        // The click expands More in place; the rows are checked right after it, with no idling.
        holder.itemView.performClick()
        assertEquals(listOf("Music", "My orders", "Games", "services: Taxi", "# Games", "Star Farm", "Word Puzzle"), rows(adapter))
    }
}
