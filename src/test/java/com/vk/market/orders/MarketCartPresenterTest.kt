package com.vk.market.orders

import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarketCartPresenterTest {
    private lateinit var server: StubServer
    private val events = ArrayList<String>()

    private val view = object : MarketCartContract {
        override fun showGoods(goods: VKList<Good>, canLoadMore: Boolean, isEnd: Boolean) {}
        override fun onGoodRemoved(removedGood: Good) { events += "removed ${removedGood.id}" }
        override fun onGoodUpdated(oldGood: Good, newGood: Good) { events += "${newGood.id}: ${oldGood.cartQuantity} -> ${newGood.cartQuantity}" }
        override fun onGoodReplaced(oldGood: Good, newGood: Good) {}
        override fun trackDisposable(disposable: Disposable?) {}
        override fun onError() { events += "error" }
        override fun showVariantsDialog(variants: List<DialogEntry>, title: String?, subtitle: String?, onClick: (() -> Unit)?) {}
        override fun openCustomQuantity(good: Good) {}
    }

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    /** Runs [action] and waits until the view has heard of it. */
    private fun await(action: () -> Unit) {
        val before = events.size
        action()
        val deadline = System.currentTimeMillis() + 5000
        while (events.size == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun MarketCartContract.Presenter.cart() = reload(null, false)!!.blockingFirst().map { it.id to it.cartQuantity }

    @Test
    fun goodsAreAddedChangedAndRemoved() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val presenter = MarketCartContract.Presenter(activity, view, 1)
        val mug = Good(-1, 101)

        await { presenter.changeQuantity(mug, 2) }
        assertEquals(listOf(101 to 2), presenter.cart())

        await { presenter.changeQuantity(Good(-1, 101).apply { cartQuantity = 2 }, 1) }
        assertEquals(listOf(101 to 1), presenter.cart())

        await { presenter.changeQuantity(Good(-1, 101).apply { cartQuantity = 1 }, 0) }
        assertEquals(emptyList<Pair<Int, Int>>(), presenter.cart())
        assertEquals(listOf("101: 0 -> 2", "101: 2 -> 1", "removed 101"), events)
    }
}
