package com.vk.market.orders

import android.view.View
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.market.ShopFromMenu.all
import com.vk.market.ShopFromMenu.cart
import com.vk.market.ShopFromMenu.cartFromMenu
import com.vk.market.ShopFromMenu.clickText
import com.vk.api.ApiStandIn.idleUntil
import com.vk.market.ShopFromMenu.menuTab
import com.vk.market.ShopFromMenu.text
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The cart as the menu tab reaches it (a past order's good, its page, the cart): the amount changed in the picker, then deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MarketCartTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aGoodIsAddedItsAmountChangedAndItIsRemoved() {
        val screen = cartFromMenu(menuTab())
        assertEquals(listOf(102 to 1), cart())

        screen.clickText("1 pcs.")
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("3 pcs.")
        idleUntil { screen.text("3 pcs.") != null }
        assertEquals(listOf(102 to 3), cart())

        screen.all().first { it is TextView && it.text == "Delete" }.performClick()
        idleUntil { cart().isEmpty() }
        assertEquals(emptyList<Pair<Int, Int>>(), cart())
    }

    /** The seller on the orders list and the shop on an order's page are links: a finger's tap on either opens the shop's page. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun theSellerAndTheShopOfAnOrderOpenTheShopsPage() {
        val screen = menuTab().findViewById<View>(R.id.fragment_wrapper)
        screen.clickText("My orders")
        for (row in listOf("City News", "City News \u2022 Write")) {
            if (row != "City News") screen.clickText("More")
            idleUntil { screen.text(row) != null }
            ApiStandIn.tapText(screen.text(row) as TextView, 1)
            assertEquals("https://vk.com/club1", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.toString())
        }
    }
}
