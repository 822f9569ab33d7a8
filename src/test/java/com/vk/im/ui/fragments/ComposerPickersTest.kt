package com.vk.im.ui.fragments

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.api.ApiStandIn
import com.vk.core.view.StaticMapView
import com.vk.core.view.search.ModernSearchView
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.ui.R
import com.vk.im.ui.views.sticker.ImStickerView
import com.vk.navigation.NavigatorKeys
import com.vk.stickers.views.VKStickerImageView
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The composer's pickers from the app's activity against the server's stand-in: the place picker and the sticker bar. */
@RunWith(RobolectricTestRunner::class)
class ComposerPickersTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    @After
    fun stop() {
        clearCache()
        ApiStandIn.stop(server)
    }

    private fun clearCache() {
        ImEngineHolder.getInstance().submitSync(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.msgsStorage.clear()
                listOf(101, 102).forEach { env.storageManager.dialogsStorage.entryStorageManager.delete(it) }
                env.storageManager.dialogsStorage.historyStorageManager.clear()
            }
        })
    }

    @Test
    fun aPlaceNearTheDeviceIsPickedAndSentAsTheMessagesPoint() {
        val chat = openChat(101)
        val root = openPlacePicker(chat)
        val sheet = ShadowDialog.getLatestDialog()
        // The device's position first, then the places around it, nearest first; the Louvre is too far to come first.
        waitFor { findText(root, "My location") }
        val place = waitFor { findText(root, "Grand Central Terminal") }
        val titles = views(root).filterIsInstance<TextView>().map { it.text.toString() }
        assertFalse(titles.indexOf("Central Park") in 0 until titles.indexOf("Grand Central Terminal"))

        val sent = server.state.messages.size
        (place.parent.parent as View).performClick()
        // The pick waits for the list's scroll to settle, then the sheet goes and the place is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val msg = waitFor { synchronized(server.state) { server.state.messages.drop(sent).firstOrNull() } }
        assertEquals(40.7527, msg.geo.getAsJsonObject("coordinates").get("latitude").asDouble, 1e-6)
        assertFalse(sheet.isShowing)
        waitFor { views(chat).firstOrNull { it is StaticMapView && it.contentDescription == "40.7527, -73.9772" } }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePlacePickerListsThePlacesEachTimeItOpens() {
        val chat = openChat(101)
        // Closed with Back, opened again and a place picked, opened once more: each time the sheet opens as the first time, its places on the screen.
        var first = ""
        for (open in 1..3) {
            val root = openPlacePicker(chat)
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            val bottomSheet = root.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            fun geometry() = "sheet at ${bottomSheet.top}, ${bottomSheet.height} px high, peek ${sheet.behavior.peekHeight}"
            try {
                waitFor { shownTexts(root).takeIf { "Grand Central Terminal" in it } }
            } catch (e: AssertionError) {
                throw AssertionError("open $open: ${shownTexts(root)}; ${geometry()}")
            }
            if (open == 1) first = geometry() else assertEquals("open $open", first, geometry())
            val sent = server.state.messages.size
            if (open == 2) {
                waitFor { findText(root, "Grand Central Terminal") }.let { it.parent.parent as View }.performClick()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                waitFor { synchronized(server.state) { server.state.messages.drop(sent).firstOrNull() } }
            } else {
                sheet.onBackPressed()
            }
            // The sheet goes, and the screen settles before the next tap.
            waitFor { sheet.takeIf { !it.isShowing } }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The texts of [root]'s window shown on the screen, laid out at the screen's size and drawn. */
    private fun shownTexts(root: View): List<String> {
        val metrics = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        root.draw(Canvas(Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)))
        val out = ArrayList<String>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.getGlobalVisibleRect(Rect())) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        return out
    }

    @Test
    fun aQueryInThePickersSearchListsThePlacesByName() {
        val root = openPlacePicker()
        waitFor { findText(root, "Grand Central Terminal") }
        // All three places lie "near" (the Louvre last); the query keeps only the one named so.
        root.findViewById<ModernSearchView>(R.id.vkim_picker_search).setQuery("louvre")
        waitFor { root.takeIf { findText(it, "Grand Central Terminal") == null && findText(it, "Louvre") != null } }
    }

    /** The caption's focus opens the sheet to its full height; the title's search button then focuses the search, the sheet still open. */
    @Test
    fun theCaptionAndTheSearchButtonKeepThePickerOpen() {
        val root = openPlacePicker()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        waitFor { findText(root, "Grand Central Terminal") }
        root.findViewById<EditText>(R.id.vkim_caption_view).requestFocus()
        settle { sheet.behavior.state == BottomSheetBehavior.STATE_EXPANDED }
        assertTrue(sheet.isShowing)
        // past the double-tap lock, laid out before the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        views(root)
        root.findViewById<View>(R.id.vkim_search_btn).performClick()
        settle { root.findFocus() is EditText && root.findFocus() !== root.findViewById<View>(R.id.vkim_caption_view) }
        assertTrue(sheet.isShowing)
    }

    @Test
    fun anEmptyChatSuggestsHelloStickersAndATapSendsOne() {
        com.vk.stickers.Stickers.clear() // the store is kept for the run: an earlier test's packs go, as on a fresh start
        server.state.messages.removeIf { (it.fromId == 100 && it.toId == 101) || (it.fromId == 101 && it.toId == 100) }
        clearCache() // what the app cached of the dialog before its messages went: a chat with no message yet
        val chat = openChat(101)
        // The pack's stickers for "hello" (9001, 9002), not its "thanks" one.
        val stickers = try { waitFor { views(chat).filterIsInstance<VKStickerImageView>().takeIf { it.isNotEmpty() } } } catch (e: AssertionError) {
            throw AssertionError("no stickers: packs=${com.vk.stickers.Stickers.isEnabled()} hello=${com.vk.stickers.Stickers.findDictionaryItem("hello") != null} " +
                "toast=${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()} rows=${chat.findViewById<androidx.recyclerview.widget.RecyclerView?>(R.id.stickers_recycler_view)?.adapter?.itemCount}")
        }
        assertEquals(listOf(9001, 9002), stickers.map { it.stickerId })

        stickers[1].performClick()
        val msg = waitFor { synchronized(server.state) { server.state.messages.firstOrNull { it.fromId == 100 && it.toId == 101 } } }
        assertEquals(9002, msg.attachments[0].asJsonObject.getAsJsonObject("sticker").get("sticker_id").asInt)
        waitFor { views(chat).firstOrNull { it is ImStickerView && it.sticker?.id == 9002 } }
        // The bar fades away once the chat has a message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(emptyList<VKStickerImageView>(), views(chat).filterIsInstance<VKStickerImageView>())
    }

    /** The composer's place button, with the device at Times Square: the picker's sheet. */
    private fun openPlacePicker(chat: View = openChat(101)): View {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.758
            longitude = -73.9855
            time = System.currentTimeMillis()
        })
        chat.findViewById<View>(R.id.vkim_msg_send_attach).performClick()
        val sheet = waitFor { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.takeIf { it.isShowing } }
        return sheet.window!!.decorView
    }

    private fun openChat(dialogId: Int): View {
        ChatFragmentBuilder().setPeerIdChecked(dialogId).open(activity)
        return waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == dialogId }
                ?.view
        }
    }

    /** Runs the clock (the sheet's slide) until [done]. */
    private fun settle(done: () -> Boolean) {
        ApiStandIn.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }
        assertTrue("not reached in time", done())
    }

    private fun <T> waitFor(block: () -> T?): T {
        var result: T? = null
        ApiStandIn.idleUntil { block().also { result = it } != null }
        return result ?: throw AssertionError("not reached in time")
    }

    private fun findText(view: View, text: String): TextView? =
        views(view).filterIsInstance<TextView>().firstOrNull { it !is EditText && it.text.toString() == text }

    private fun views(view: View): List<View> {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 2000)
        val out = ArrayList<View>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return out
    }
}
