/*
 * Drives the cart, the orders list and an order's page from MainActivity's menu tab against the
 * StubServer that ApiStandIn starts. Each UI step is checked against the server's state, read back
 * over the market API. The first test changes the amount through the picker dialog and then
 * deletes the good. The other two use tapText on the shop's link text and check either the
 * activity that was started or the ChatFragment that opened. ShopFromMenu's helpers do the
 * navigation and the waiting, and each test starts and stops its own server.
 */
package com.vk.market.orders

import android.view.View
import android.widget.TextView
import android.widget.EditText
import com.vk.api.ApiStandIn
import com.vk.api.market.MarketAddToCart
import com.vk.api.market.MarketCreateOrder
import com.vk.api.market.MarketGetOrders
import com.vk.api.market.MarketSetOrderSettings
import com.vk.im.engine.forgetStoredDialogs
import com.vk.im.ui.fragments.ChatFragment
import com.vk.navigation.NavigatorKeys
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
    /**
     * Assigned in start and stopped in stop after each test.
     */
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
        // cartFromMenu has put good 102 in with amount 1; each pair is good id to amount.
        assertEquals(listOf(102 to 1), cart())

        screen.clickText("1 pcs.")
        // The amount picker opens as a dialog, so the option is looked for in the dialog's own
        // window, not in screen.
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("3 pcs.")
        // The cart is read back only once the screen shows the new amount.
        idleUntil { screen.text("3 pcs.") != null }
        assertEquals(listOf(102 to 3), cart())

        // The first TextView reading "Delete" in tree order is clicked as it is, with no climb to
        // a clickable parent as clickText does.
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
        // The seller's name on the orders list comes first. The second text is on the order's
        // page, which is reached through More.
        for (row in listOf("City News", "City News \u2022 Write")) {
            if (row != "City News") screen.clickText("More")
            idleUntil { screen.text(row) != null }
            ApiStandIn.tapText(screen.text(row) as TextView, 1)
            // Robolectric's nextStartedActivity removes the intent it returns, so each round of
            // the loop checks only its own tap.
            assertEquals("https://vk.com/club1", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.toString())
        }
    }

    /** "Write" beside an order's shop opens the seller's chat with the order's message typed in, for each of two orders. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun writeOnAnOrdersPageOpensTheSellersChatWithTheOrdersMessage() {
        // A second order is placed over the API first: the good goes into the cart, courier
        // delivery is set with an address, then the order is created. Together with the order the
        // list already holds, two More buttons show, as the wait in the loop expects.
        MarketAddToCart(1, 102, 1, null).toObservable().blockingFirst()
        MarketSetOrderSettings(1, "courier", mapOf("address" to "Lenina 1, flat 2")).toObservable().blockingFirst()
        MarketCreateOrder(1).toObservable().blockingFirst()
        // The order numbers come in the order the server lists them. The loop opens the i-th More
        // for the i-th number, so the two orders must match the rows on screen.
        val numbers = MarketGetOrders(0, 0, 5).toObservable().blockingFirst().map { it.number }
        val activity = menuTab()
        val screen = activity.findViewById<View>(R.id.fragment_wrapper)
        screen.clickText("My orders")
        for ((i, number) in numbers.withIndex()) {
            idleUntil { screen.all().count { it is TextView && it.isShown && it.text == "More" } == 2 }
            var more = screen.all().filter { it is TextView && it.isShown && it.text == "More" }[i]
            while (!more.hasOnClickListeners()) more = more.parent as View
            more.performClick()
            idleUntil { screen.text("City News \u2022 Write") != null }
            // Looks up whatever fragment is in the container. It counts as the chat only when it
            // is a ChatFragment whose DIALOG_ID argument is -1; otherwise the result is null.
            val chat = { (activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as? ChatFragment)?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == -1 }?.view }
            // the shop's name beside it opens the shop's page, not the chat
            ApiStandIn.tapText(screen.text("City News \u2022 Write") as TextView, 1)
            assertEquals("https://vk.com/club1", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.toString())
            assertEquals(null, chat())
            ApiStandIn.tapText(screen.text("City News \u2022 Write") as TextView, 13)
            idleUntil { chat()?.text("Your order is on its way.") != null }
            // The chat's input field holds the prefilled text with this order's number.
            assertEquals("About the order $number", chat()?.findViewById<EditText>(R.id.vkim_msg_send_text)?.text.toString())
            // Two back presses leave the chat and then the order's page, so the next round starts
            // again on the orders list with its two More buttons.
            activity.onBackPressed()
            activity.onBackPressed()
        }
        forgetStoredDialogs()
    }
}
