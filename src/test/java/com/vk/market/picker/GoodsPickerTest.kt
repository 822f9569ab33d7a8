package com.vk.market.picker

import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.dto.common.Good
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The goods picker sheet lists the user's saved goods and links from the stand-in; a pick hands back its good. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class GoodsPickerTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, "com.vk.im.engine.synchelper.ImEngineSyncService"), Binder())
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    private fun idleUntil(condition: () -> Boolean) {
        for (i in 0 until 3000) {
            if (condition()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    private fun View.text(text: String) = all().firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    @Test
    fun theSavedGoodsAndLinksAreListedAndAPickReturnsTheGood() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val picked = ArrayList<Any?>()
        val sheet = GoodsPickerHelper.showPickerDialog(activity, { picked.add(it) }, {}).show()
        val content = ShadowDialog.getLatestDialog().window!!.decorView
        idleUntil { content.text("Vinyl record") != null && content.text("Desk lamp") != null }
        assertTrue(content.text("Mug") != null)
        assertTrue(content.text("1499 RUB") != null)

        content.text("Vinyl record")!!.parent.let { it as View }.performClick()
        idleUntil { picked.isNotEmpty() }
        assertEquals(1, (picked.single() as Good).id)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun cancellingThePickerReportsNoGood() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val picked = ArrayList<Any?>()
        GoodsPickerHelper.showPickerDialog(activity, { picked.add(it) }, {}).show()
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(null), picked)
    }
}
