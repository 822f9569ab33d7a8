/*
 * Drives the tagged-goods sheet and its data provider in Robolectric against a StubServer whose
 * state holds the tags. Each test starts the server in start() and stops it in stop(). The
 * View.all and View.text helpers walk a dialog's view tree so that rows can be found by their
 * exact title. The first test goes through TaggedGoodsHelper and the sheet. The second skips the
 * UI: it adds tags with ids 3..25 to the server state and pages them through PaginationHelper into
 * a GoodsDataSink.
 */
package com.vk.market.attached

import com.vk.api.ApiStandIn.idleUntil
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.google.gson.JsonObject
import com.vk.dto.tags.Tag
import com.vk.lists.PaginationHelper
import com.vk.market.common.GoodsDataSink
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The sheet of goods tagged on the user's photos: listed from tags.getList, the active one marked, a pick closes it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class TaggedGoodsSheetTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = server.stop()


    /**
     * Pre-order walk: a ViewGroup yields itself and then each child's subtree in child order, and
     * a leaf yields only itself. For example, a row holding a title and a price TextView gives
     * [row, title, price].
     */
    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /**
     * Only a shown TextView whose text equals [text] exactly counts. It returns the first match in
     * pre-order, or null, so callers can poll it inside idleUntil until the rows have loaded.
     */
    private fun View.text(text: String) = all().firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    @Test
    fun theTaggedGoodsAreListedAndAPickClosesTheSheet() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val picked = ArrayList<Tag?>()
        TaggedGoodsHelper.showTaggedGoodsDialog(activity, 100, 20, null, Tag.ContentType.PHOTO) { picked.add(it) }
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.window!!.decorView
        // The list fills asynchronously, so the looper is idled until both titles are shown
        // instead of asserting as soon as the dialog exists.
        idleUntil { content.text("T-shirt, black") != null && content.text("Vinyl record") != null }
        // A row is taken to be the title TextView's direct parent. The assertions below look
        // inside that parent, so a change to the row's layout changes what they check.
        val row = { title: String -> content.text(title)!!.parent as ViewGroup }
        assertTrue(row("T-shirt, black").all().any { it.isActivated })
        assertFalse(row("Vinyl record").all().any { it.isActivated })
        // The price is read from the row's third child (index 2), for example "1200 RUB".
        assertEquals("1200 RUB", (row("T-shirt, black").getChildAt(2) as TextView).text.toString())

        row("Vinyl record").performClick()
        // The tap hands exactly one Tag, the one with id 2, to the callback, and the same click
        // dismisses the dialog.
        assertEquals(listOf(2), picked.map { it!!.id })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aSecondPageListsTheTagsAfterTheFirst() {
        // 25 goods tagged on the user's photos: more than the sheet's page of 20
        synchronized(server.state) {
            // These 23 new tags, with the two already present (ids 1 and 2, per the final
            // assertion), make 25: more than one page of 20.
            for (id in 3..25) server.state.tags.add(JsonObject().apply {
                addProperty("id", id); addProperty("owner_id", 100); addProperty("content_type", "photo")
                addProperty("item", "-2_1"); addProperty("is_active", false)
            })
        }
        val listed = ArrayList<Int>()
        val sink = object : GoodsDataSink<TaggedGoodViewModel> {
            // appendItems records ids in arrival order. replaceItems clears first, so the reload's
            // page replaces anything recorded earlier instead of adding to it.
            override fun appendItems(list: List<TaggedGoodViewModel>) { list.forEach { listed += (it.source as Tag).id } }
            override fun replaceItems(list: List<TaggedGoodViewModel>) { listed.clear(); appendItems(list) }
        }
        // With offset pagination and a page size of 20, reload() fetches ids 1..20 and loadNext()
        // fetches the remaining 5 from offset 20.
        val helper = PaginationHelper.createWithOffset(TaggedGoodsDataProviders.INSTANCE.create(100, 20, null, Tag.ContentType.PHOTO, sink)).setPageSize(20).build()
        helper.reload()
        // Waiting also for !isLoading() lets the first page finish before loadNext() asks for the
        // next one.
        idleUntil { listed.size == 20 && !helper.isLoading() }
        helper.loadNext()
        idleUntil { listed.size > 20 && !helper.isLoading() }
        assertEquals((1..25).toList(), listed)
        // Once all 25 are listed, hasMore() reports no further page.
        assertFalse(helper.hasMore())
    }
}
