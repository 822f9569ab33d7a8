package com.vk.im.ui.components

import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.users.User
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.views.ReplyView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The chat's message list on screen: a message's text, the quote of a reply, a forwarded message's sender, a document and a link. */
@RunWith(RobolectricTestRunner::class)
class MsgListVcTest {

    @Test
    fun showsTextsRepliesAndForwards() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, "com.vk.im.engine.synchelper.ImEngineSyncService"), Binder())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val anna = User(id = 7, firstNameNom = "Anna", lastNameNom = "Petrova")
        val bob = User(id = 8, firstNameNom = "Bob", lastNameNom = "Smith")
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
        val history = MsgHistory(listOf(
            msg(1, anna, "How are you?"),
            msg(2, bob, "Fine", listOf(nested(NestedMsg.Type.REPLY, anna, "How are you?"))),
            msg(3, bob, "", listOf(nested(NestedMsg.Type.FWD, anna, "Meeting at five"))),
            msg(4, anna, "").apply { attachList.add(AttachDoc().apply { title = "report"; extension = "pdf"; size = 1_258_291L }) },
            msg(5, bob, "").apply { attachList.add(AttachLink().apply { url = "https://example.com/page?id=1"; title4 = "Example page" }) }
        ))

        val vc = MsgListVc(activity.layoutInflater, null)
        activity.setContentView(vc.view)
        vc.setMembers(ProfilesSimpleInfo(SparseArray<User>().apply { put(7, anna); put(8, bob) }))
        vc.setEntries(AdapterEntryList.create(history), null, null, true)
        shadowOf(Looper.getMainLooper()).idle()
        vc.view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        vc.view.layout(0, 0, 720, 2000)

        val texts = mutableListOf<String>()
        fun collect(view: View) {
            when (view) {
                is ReplyView -> texts += "reply: ${view.title} / ${view.subtitle}"
                is TextView -> texts += view.text.toString()
                is ViewGroup -> for (i in 0 until view.childCount) collect(view.getChildAt(i))
            }
        }
        collect(vc.recyclerView)

        for (expected in listOf("How are you?", "Fine", "reply: Anna Petrova / How are you?", "Meeting at five",
                // The document's part: its title, then its size and extension.
                "report", "1.2 MB · PDF",
                // The link's part: its title, then its site.
                "Example page", "example.com")) {
            assertTrue("$expected in $texts", texts.contains(expected))
        }
        // The forwarded message's sender row.
        assertTrue("Anna in $texts", texts.any { it.startsWith("Anna") })
    }
}
