package com.vk.market.orders

import com.vk.api.ApiStandIn
import com.vk.api.market.MarketAddToCart
import com.vk.api.market.MarketCreateOrder
import com.vk.api.market.MarketSetOrderSettings
import com.vk.api.market.MarketGetCart
import com.vk.dto.common.OrderExtended
import com.vk.dto.common.data.VKList
import com.vtosters.stubs.StubServer
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MarketOrdersPresenterTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aPlacedOrderIsInTheListAndTheCartIsEmpty() {
        MarketAddToCart(1, 102, 3, null).toObservable().blockingFirst()
        MarketSetOrderSettings(1, null, mapOf("address" to "Lenina 1")).toObservable().blockingFirst()
        MarketCreateOrder(1).toObservable().blockingFirst()
        val shown = LinkedBlockingQueue<VKList<OrderExtended>>()
        val presenter = MarketOrdersPresenter(object : MarketOrdersContract {
            override fun onDisposableAdded(disposable: Disposable) {}
            override fun onError() {}
            override fun showOrders(orders: VKList<OrderExtended>, reset: Boolean) { shown += orders }
        })

        presenter.onNewData(presenter.reload(null, false), true, null)

        val order = shown.poll(5, TimeUnit.SECONDS)!!.single()
        assertEquals(listOf(102 to 3), order.items.map { it.id to it.cartQuantity })
        assertEquals(0, MarketGetCart(1, 0, 50).toObservable().blockingFirst().size)
    }
}
