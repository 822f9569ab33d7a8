/*
 * Exercises the goods picker in two forms under Robolectric. The first is the AttachGoodFragment
 * screen opened through Navigator, whose pick reaches a target fragment's onActivityResult. The
 * second is the GoodsPickerHelper sheet, whose callbacks receive a pick, null on cancel, or a
 * request to open the shop app. The server state's faves supply the listed goods and links; one
 * test removes the link faves before the activity is built. The view-walking helpers find shown
 * rows by their exact text, and a last test round-trips a Good through a Parcel.
 */
package com.vk.market.picker

import com.vk.api.ApiStandIn.idleUntil
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vk.api.ApiStandIn
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Good
import com.vk.navigation.Navigator
import com.vk.newsfeed.posting.attachments.AttachGoodFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The goods picker lists the user's saved goods and links from the stand-in; a pick hands back its good. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class GoodsPickerTest {
    private lateinit var server: StubServer

    /** Stands for the composer that opened the picker: it keeps the results it is given. */
    class Composer : Fragment() {
        /**
         * Every delivered result's data, in order, possibly null. The first test expects exactly
         * one entry.
         */
        val results = ArrayList<Intent?>()

        @Suppress("OVERRIDE_DEPRECATION")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            results.add(data)
        }
    }

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = server.stop()


    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    private fun View.text(text: String) = all().firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    @Test
    fun theComposersGoodsScreenListsSavedGoodsAndReturnsThePick() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val composer = Composer()
        // commitNow attaches the composer immediately, so it is already in the fragment manager
        // when it is set as the screen's target.
        activity.supportFragmentManager.beginTransaction().add(composer, "composer").commitNow()
        Navigator(AttachGoodFragment::class.java).open(activity)
        // Navigator.open does not leave the screen in place at once; idling the main looper lets
        // the transaction run so findFragmentById returns the screen.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as AttachGoodFragment
        @Suppress("DEPRECATION")
        screen.setTargetFragment(composer, 7)
        val root = activity.findViewById<View>(R.id.fragment_wrapper)
        // Both saved goods must be shown before the price check and the tap, since the list loads
        // asynchronously.
        idleUntil { root.text("Vinyl record") != null && root.text("Desk lamp") != null }
        assertTrue(root.text("2500 RUB") != null)

        (root.text("Vinyl record")!!.parent as View).performClick()
        idleUntil { composer.results.isNotEmpty() }
        // The pick comes back as a Parcelable Good under the extra "good". single() also fails if
        // more than one result arrived.
        val good = composer.results.single()!!.getParcelableExtra<Good>("good")!!
        assertEquals(listOf(-2, 1, "Vinyl record"), listOf(good.ownerId, good.id, good.title))
        // After the pick the screen closes; idling commits that change before the wrapper is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is AttachGoodFragment)
    }

    @Test
    fun thePickerSheetHandsBackTheLinkOrNothingWhenCancelled() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val picked = ArrayList<Any?>()
        // The first lambda receives the pick (or null), and the second is called to open the shop
        // app. show() returns the sheet so its isShowing state can be checked later.
        val sheet = GoodsPickerHelper.showPickerDialog(activity, { picked.add(it) }, {}).show()
        val content = ShadowDialog.getLatestDialog().window!!.decorView
        idleUntil { content.text("Desk lamp") != null }
        assertTrue(content.text("1499 RUB") != null)
        (content.text("Desk lamp")!!.parent as View).performClick()
        idleUntil { picked.isNotEmpty() }
        // A link pick arrives as a SnippetAttachment, not a Good; its itemId here is "555". The
        // sheet closes on the pick.
        assertEquals("555", (picked.single() as SnippetAttachment).itemId)
        assertFalse(sheet.isShowing)

        GoodsPickerHelper.showPickerDialog(activity, { picked.add(it) }, {}).show()
        // Cancelling instead of picking; after idling, the pick callback's last value is null.
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, picked.last())
    }

    @Test
    fun withNoSavedLinksTheLinksTabOffersTheShopApp() {
        // Runs before the activity is built, so the links tab loads with no link faves and shows
        // its empty state and the shop-app button.
        server.state.faves.removeIf { it.get("type").asString == "link" }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var appOpened = false
        val sheet = GoodsPickerHelper.showPickerDialog(activity, {}, { appOpened = true }).show()
        val content = ShadowDialog.getLatestDialog().window!!.decorView
        idleUntil { content.text("Open the shop app") != null }
        assertTrue(content.text("No saved links yet") != null)
        // The click calls the second callback and also dismisses the sheet.
        content.text("Open the shop app")!!.performClick()
        assertTrue(appOpened)
        assertFalse(sheet.isShowing)
    }

    /** A good passed in an Intent (its parcel) keeps its photos and an order's property values. */
    @Test
    fun aGoodInAParcelKeepsItsPhotosAndPropertyValues() {
        val good = Good(JSONObject("""{"owner_id": -2, "id": 1, "title": "Vinyl record", "property_values": [{"name": "Size", "value": "M"}],
            "photos": [{"id": 9, "owner_id": -2, "sizes": [{"url": "https://vk.example/v.jpg", "width": 604, "height": 453, "type": "x"}]}]}"""), null)
        // Rewinding to position 0 makes CREATOR read from the start of what writeToParcel wrote.
        val parcel = Parcel.obtain().apply { good.writeToParcel(this, 0); setDataPosition(0) }
        val back = Good.CREATOR.createFromParcel(parcel)
        val size = back.photos!!.single().image.imageSizes.single()
        // The one photo keeps its id and owner, and its single size keeps url, width, height and
        // type.
        assertEquals(listOf(9, -2, "https://vk.example/v.jpg", 604, 453, "x"), listOf(back.photos!![0].id, back.photos!![0].ownerId, size.url, size.width, size.height, size.type))
        assertEquals(listOf("Size" to "M"), back.propertyValues!!.map { it.name to it.value })
    }
}
