package com.vk.im.ui.components

import com.vk.api.ApiStandIn
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachEvent
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.attaches.AttachMoneyTransfer
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.views.ReplyView
import com.vk.im.ui.views.msg.bubble.MsgBubblePart
import com.vk.im.ui.views.msg.bubble.MsgBubbleStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat's message list on screen: a message's text, the quote of a reply, a forwarded message's sender, and the attachments in their parts. */
@RunWith(RobolectricTestRunner::class)
class MsgListVcTest {

    @Test
    fun showsTextsRepliesAndForwards() {
        val activity = start()
        val anna = User(id = 7, firstNameNom = "Anna", lastNameNom = "Petrova")
        val bob = User(id = 8, firstNameNom = "Bob", lastNameNom = "Smith")
        // localId doubles as vkId and spaces the messages one minute apart from the base time.
        fun msg(localId: Int, from: User, body: String, nested: List<NestedMsg> = emptyList()) = MsgFromUser().apply {
            this.localId = localId
            vkId = localId
            time = 1_700_000_000_000L + localId * 60_000L
            this.from = Member(MemberType.USER, from.id)
            this.body = body
            nestedList = nested.toMutableList()
        }
        fun nested(type: NestedMsg.Type, from: User, body: String) = NestedMsg().apply {
            this.type = type
            this.from = Member(MemberType.USER, from.id)
            this.body = body
        }
        // Messages 3 to 5 have empty bodies, so what their rows show comes only from the forwarded
        // message or the attachment.
        val history = MsgHistory(listOf(
            msg(1, anna, "How are you?"),
            msg(2, bob, "Fine", listOf(nested(NestedMsg.Type.REPLY, anna, "How are you?"))),
            msg(3, bob, "", listOf(nested(NestedMsg.Type.FWD, anna, "Meeting at five"))),
            msg(4, anna, "").apply { attachList.add(AttachDoc().apply { title = "report"; extension = "pdf"; size = 1_258_291L }) },
            msg(5, bob, "").apply { attachList.add(AttachLink().apply { url = "https://example.com/page?id=1"; linkTitle = "Example page" }) }
        ))

        val texts = show(activity, history, anna, bob)
        // 1,258,291 bytes / 1,048,576 = 1.2 MB, and the extension is expected in upper case.
        for (expected in listOf("How are you?", "Fine", "reply: Anna Petrova / How are you?", "Meeting at five",
                // The document's part: its title, then its size and extension.
                "report", "1.2 MB · PDF",
                // The link's part: its title, then its site.
                "Example page", "example.com")) {
            // The failure message carries every collected text, to show what was rendered instead.
            assertTrue("$expected in $texts", texts.contains(expected))
        }
        // The forwarded message's sender row.
        assertTrue("Anna in $texts", texts.any { it.startsWith("Anna") })
    }

    @Test
    fun showsAttachmentsInTheirOwnParts() {
        val activity = start()
        val me = User(id = 7, firstNameNom = "Anna", lastNameNom = "Petrova")
        val bob = User(id = 8, firstNameNom = "Bob", lastNameNom = "Smith")
        fun msg(localId: Int, attach: Attach) = MsgFromUser().apply {
            this.localId = localId
            vkId = localId
            time = 1_700_000_000_000L + localId * 60_000L
            from = Member(MemberType.USER, bob.id)
            attachList.add(attach)
        }
        // Transfer 1 goes to the viewer (id 7); transfer 2 is between 8 and 9, so the viewer is on
        // neither side.
        val history = MsgHistory(listOf(
            msg(1, AttachMoneyTransfer(fromId = 8, toId = 7, comment = "For the tickets")),
            msg(2, AttachMoneyTransfer(fromId = 8, toId = 9, comment = "Not ours")),
            msg(3, AttachEvent(name = "Jazz evening")),
            msg(4, AttachMarket().apply { title = "Red scarf" })
        ))
        val texts = show(activity, history, me, bob)
        for (expected in listOf("For the tickets", "Not ours", "Jazz evening", "Red scarf")) {
            assertTrue("$expected in $texts", texts.contains(expected))
        }
        // A transfer to or from the user opens; another one tells about transfers.
        val open = activity.getString(R.string.vkim_msg_list_money_transfer_open)
        val about = activity.getString(R.string.vkim_msg_list_money_transfer_about)
        // The order matches the messages: the viewer's transfer shows open, the other one shows
        // about.
        assertEquals(listOf(open, about), texts.filter { it == open || it == about })
    }

    @Test
    fun aDiscountedItemShowsItsOldPrice() {
        val activity = start()
        val me = User(id = 7, firstNameNom = "Anna", lastNameNom = "Petrova")
        val bob = User(id = 8, firstNameNom = "Bob", lastNameNom = "Smith")
        val msg = MsgFromUser().apply {
            localId = 1
            vkId = 1
            time = 1_700_000_000_000L
            from = Member(MemberType.USER, bob.id)
            // The test expects 75_000 to show as 750 RUB; with a 25 % discount, 750 / 0.75 gives
            // the old price of 1000 RUB.
            attachList.add(AttachMarket().apply { title = "Red scarf"; price = 75_000; discountPercent = 25; sku = "RUB" })
        }
        val texts = show(activity, MsgHistory(listOf(msg)), me, bob)
        // 750 RUB after a 25 % discount: the price was 1000 RUB.
        assertTrue("prices in $texts", texts.containsAll(listOf("750 RUB", "1000 RUB")))
    }

    @Test
    fun anOverlaidBubbleStaysOnItsSide() {
        // The first argument picks the side (outgoing, then incoming), and the tail's drawable
        // keeps that side while the second argument is true.
        assertEquals(R.attr.vkim_msg_out_def_full_tail, MsgBubbleStyle.defaultStyle(true, true).getDrawableRes(MsgBubblePart.FULL_TAIL))
        assertEquals(R.attr.vkim_msg_in_def_full_tail, MsgBubbleStyle.lightStyle(false, true).getDrawableRes(MsgBubblePart.FULL_TAIL))
    }

    private fun start(): AppCompatActivity {
        ApiStandIn.bindSyncService()
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** The texts the list shows for [history], seen by [me]. */
    private fun show(activity: AppCompatActivity, history: MsgHistory, me: User, other: User): List<String> {
        val vc = MsgListVc(activity.layoutInflater, null)
        activity.setContentView(vc.view)
        vc.setMember(Member(MemberType.USER, me.id))
        vc.setMembers(ProfilesSimpleInfo(SparseArray<User>().apply { put(me.id, me); put(other.id, other) }))
        vc.setEntries(AdapterEntryList.create(history), null, null, true)
        // Idling the main looper runs the list's posted work before measuring, so the rows reflect
        // the entries.
        shadowOf(Looper.getMainLooper()).idle()
        // Without a measure and layout the RecyclerView has no child rows to walk; 720 by 4000
        // leaves room for these few messages.
        vc.view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        vc.view.layout(0, 0, 720, 4000)
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // Skipping invisible views also skips their whole subtree, so hidden parts of a row
            // add no text.
            if (view.visibility != View.VISIBLE) return
            // ReplyView comes first, so a reply adds one combined entry and its children are not
            // walked, and a TextView is matched before the ViewGroup branch.
            when (view) {
                is ReplyView -> texts += "reply: ${view.title} / ${view.subtitle}"
                is TextView -> texts += view.text.toString()
                is ViewGroup -> for (i in 0 until view.childCount) collect(view.getChildAt(i))
            }
        }
        // Starting at the RecyclerView keeps the texts to the list's rows.
        collect(vc.recyclerView)
        return texts
    }
}
