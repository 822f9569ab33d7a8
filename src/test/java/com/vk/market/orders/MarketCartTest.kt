package com.vk.market.orders

import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.market.ShopFromMenu.all
import com.vk.market.ShopFromMenu.cart
import com.vk.market.ShopFromMenu.cartFromMenu
import com.vk.market.ShopFromMenu.clickText
import com.vk.api.ApiStandIn.idleUntil
import com.vk.market.ShopFromMenu.menuTab
import com.vk.market.ShopFromMenu.text
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
}
