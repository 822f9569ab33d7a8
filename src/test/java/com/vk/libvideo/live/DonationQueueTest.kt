/*
 * Feeds gifts and a text to a DonationPresenter tied to a DonationView, and after each skipCurrent
 * reads what the view's last child shows. It checks the order of display and that a gift sent
 * again by the same sender raises the count on the display already showing instead of queuing.
 */
package com.vk.libvideo.live

import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.vk.dto.common.VideoFile
import com.vk.dto.gift.CatalogedGift
import com.vk.dto.user.UserProfile
import com.vk.libvideo.R
import com.vk.libvideo.a0.i.c.DonationPresenter
import com.vk.libvideo.a0.i.c.DonationView
import com.vk.libvideo.a0.i.c.f.DonationDisplay
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The gifts over a live show one at a time: paid ones and messages before free ones, and a gift sent again counts up. */
@RunWith(RobolectricTestRunner::class)
class DonationQueueTest {
    /**
     * A CatalogedGift holding only an id and a price; price 0 makes the gift free.
     */
    private fun gift(id: Int, price: Int) = CatalogedGift(JSONObject("""{"gift": {"id": $id, "thumb_256": ""}, "price": $price}"""))
    private fun user(id: Int, name: String) = UserProfile(id).apply { fullName = name }

    @Test
    fun paidGiftsGoFirstAndRepeatsCountUp() {
        // The view and presenter are tied both ways: the presenter takes the view, and the view is
        // given the presenter.
        val view = DonationView(RuntimeEnvironment.getApplication())
        val presenter = DonationPresenter(VideoFile(-2, 3), view)
        view.setPresenter(presenter)
        val maria = user(101, "Maria Sokolova")
        val oleg = user(102, "Oleg Smirnov")
        // The display shown is always the view's last child.
        val shown = { (view.getChildAt(view.childCount - 1) as DonationDisplay) }

        presenter.addGift(gift(1, 0), maria, 0)
        presenter.addGift(gift(1, 0), oleg, 0)
        presenter.addGift(gift(2, 10), oleg, 10)
        // Maria's free heart shows; the same gift from her again counts up on it instead of waiting
        assertEquals(1, view.childCount)
        presenter.addGift(gift(1, 0), maria, 0)
        assertEquals("2", shown().findViewById<TextView>(R.id.liveDonationComboFactor).text.toString())
        // a tap moves on: Oleg's paid gift goes ahead of his free one, and a message is queued as paid
        presenter.addText("Happy birthday", maria)
        // Left waiting: Oleg's free gift 1, Oleg's paid gift 2 and Maria's text. Paid entries and
        // the text go before the free one, so the order shown is gift 2, then the text, then gift
        // 1.
        presenter.skipCurrent()
        assertEquals(oleg, shown().userModel)
        assertEquals(2, shown().giftModel.gift.id)
        presenter.skipCurrent()
        // A text display carries no gift model.
        assertEquals(null, shown().giftModel)
        presenter.skipCurrent()
        assertEquals(1, shown().giftModel.gift.id)
        assertEquals(oleg, shown().userModel)
        // Stopped at the end of the test.
        presenter.stop()
    }
}
