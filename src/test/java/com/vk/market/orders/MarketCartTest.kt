package com.vk.market.orders

import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.api.market.MarketGetCart
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.fragments.market.MarketFragment
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The cart as the shop's catalog opens it: a good added on its page, its amount changed in the picker, then deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MarketCartTest {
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

    private fun View.clickText(text: String) {
        idleUntil { text(text) != null }
        text(text)!!.performClick()
    }

    private fun cart() = MarketGetCart(1, 0, 50).toObservable().blockingFirst().map { it.id to it.cartQuantity }

    @Test
    fun aGoodIsAddedItsAmountChangedAndItIsRemoved() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.findViewById<View>(R.id.fragment_wrapper)
        MarketFragment.CatalogNavigator(-1).open(activity)
        screen.clickText("Mug  350 RUB")
        screen.clickText("Add to cart")
        idleUntil { cart().isNotEmpty() }
        assertEquals(listOf(101 to 1), cart())

        activity.supportFragmentManager.popBackStackImmediate()
        screen.clickText("Cart")
        screen.clickText("1 pcs.")
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("3 pcs.")
        idleUntil { screen.text("3 pcs.") != null }
        assertEquals(listOf(101 to 3), cart())

        screen.all().first { it is TextView && it.text == "Delete" }.performClick()
        idleUntil { cart().isEmpty() }
        assertEquals(emptyList<Pair<Int, Int>>(), cart())
    }
}
