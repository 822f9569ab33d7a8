/*
 * Walks from the cart to checkout and places, or tries to place, an order through the UI against
 * the StubServer that ApiStandIn starts. The cart and the orders are then read back over the
 * market API. screen, views and input find the current fragment's view and pick out its EditTexts
 * by hint. openCheckout fills in the name and phone and leaves the address to each test. One test
 * fills the address and expects an empty cart and a second order in the list; the other leaves it
 * empty and expects the field's message, with the cart and orders unchanged.
 */
package com.vk.market.orders.checkout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.api.market.MarketGetCart
import com.vk.api.market.MarketGetOrders
import com.vk.market.ShopFromMenu.all
import com.vk.market.ShopFromMenu.cartFromMenu
import com.vk.api.ApiStandIn.idleUntil
import com.vk.market.ShopFromMenu.menuTab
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
import org.robolectric.annotation.Config

/** Checkout as the menu tab reaches it (the cart of a past order's good): the delivery form from the stand-in, its check, and the placed order in the list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MarketCheckoutTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * The fragment currently in fragment_wrapper; the call throws if there is no fragment or it
     * has no view yet.
     */
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragment_wrapper)!!.requireView()

    private fun MainActivity.views() = screen().all()

    /**
     * Fields are told apart by their hint text; first throws if no EditText has that hint.
     */
    private fun MainActivity.input(hint: String) = views().filterIsInstance<EditText>().first { it.hint == hint }

    private fun MainActivity.openCheckout() {
        cartFromMenu(this)
        // The place-order button is tapped only once it is enabled. On the cart it opens checkout,
        // which is recognised by the address field appearing.
        idleUntil { views().any { it.id == R.id.place_order_button && it.isEnabled } }
        screen().findViewById<View>(R.id.place_order_button).performClick()
        idleUntil { views().any { it is EditText && it.hint == "Street, house, flat" } }
        input("Full name").setText("Ivan Petrov")
        input("+7 900 000-00-00").setText("+7 912 345-67-89")
    }

    @Test
    fun anOrderWithAnAddressIsPlacedAndListed() {
        val activity = menuTab()
        activity.openCheckout()
        activity.input("Street, house, flat").setText("Lenina 1, flat 2")
        activity.screen().findViewById<View>(R.id.place_order_button).performClick()

        // button1 shows once the order is placed, and by then the server's cart is already empty.
        idleUntil { activity.views().any { it.id == R.id.button1 && it.isShown } }
        assertEquals(0, MarketGetCart(1, 0, 50).toObservable().blockingFirst().size)
        activity.screen().findViewById<View>(R.id.button1).performClick()
        // Two rows start with "Order 1-": the past order and the one just placed.
        idleUntil { activity.views().count { it is TextView && it.text.startsWith("Order 1-") } == 2 }
        // The first order the API lists carries the typed address, and its number shows on screen.
        val order = MarketGetOrders(0, 0, 5).toObservable().blockingFirst().first()
        assertEquals("Lenina 1, flat 2", order.address)
        assertTrue(activity.views().any { it is TextView && it.text == "Order ${order.number}" })
    }

    @Test
    fun anEmptyAddressBlocksTheOrderWithTheFieldsMessage() {
        val activity = menuTab()
        activity.openCheckout()
        activity.screen().findViewById<View>(R.id.place_order_button).performClick()

        idleUntil { activity.views().any { it is TextView && it.isShown && it.text == "Enter the delivery address" } }
        assertTrue(activity.views().any { it is TextView && it.isShown && it.text == "Enter the delivery address" })
        // There is still one order and one item in the cart: with the address empty, no order was
        // placed.
        assertEquals(1, MarketGetOrders(0, 0, 5).toObservable().blockingFirst().size)
        assertEquals(1, MarketGetCart(1, 0, 50).toObservable().blockingFirst().size)
    }
}
