package com.vk.market.orders.checkout

import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.api.market.MarketAddToCart
import com.vk.api.market.MarketGetCart
import com.vk.api.market.MarketGetOrders
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Checkout as the cart opens it: the delivery form from the stand-in, its check, and the placed order in the list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MarketCheckoutTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.vk.im.engine.synchelper.ImEngineSyncService"), Binder())
        MarketAddToCart(1, 101, 2, null).toObservable().blockingFirst()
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

    private fun MainActivity.views() = findViewById<View>(R.id.fragment_wrapper).all()

    private fun MainActivity.input(hint: String) = views().filterIsInstance<EditText>().first { it.hint == hint }

    private fun MainActivity.openCheckout() {
        MarketCartCheckoutFragment.CheckoutNavigator(1).open(this)
        idleUntil { views().any { it is EditText && it.hint == "Street, house, flat" } }
        input("Full name").setText("Ivan Petrov")
        input("+7 900 000-00-00").setText("+7 912 345-67-89")
    }

    @Test
    fun anOrderWithAnAddressIsPlacedAndListed() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openCheckout()
        activity.input("Street, house, flat").setText("Lenina 1, flat 2")
        activity.findViewById<View>(R.id.place_order_button).performClick()

        idleUntil { activity.views().any { it.id == R.id.button1 && it.isShown } }
        assertEquals(0, MarketGetCart(1, 0, 50).toObservable().blockingFirst().size)
        activity.findViewById<View>(R.id.button1).performClick()
        idleUntil { activity.views().any { it is TextView && it.text.startsWith("Order 1-") } }
        val order = MarketGetOrders(0, 0, 5).toObservable().blockingFirst().single()
        assertEquals("Lenina 1, flat 2", order.address)
        assertTrue(activity.views().any { it is TextView && it.text == "Order ${order.number}" })
    }

    @Test
    fun anEmptyAddressBlocksTheOrderWithTheFieldsMessage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openCheckout()
        activity.findViewById<View>(R.id.place_order_button).performClick()

        idleUntil { activity.views().any { it is TextView && it.isShown && it.text == "Enter the delivery address" } }
        assertTrue(activity.views().any { it is TextView && it.isShown && it.text == "Enter the delivery address" })
        assertEquals(0, MarketGetOrders(0, 0, 5).toObservable().blockingFirst().size)
        assertEquals(1, MarketGetCart(1, 0, 50).toObservable().blockingFirst().size)
    }
}
