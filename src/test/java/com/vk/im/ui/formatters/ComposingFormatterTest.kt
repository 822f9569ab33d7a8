/*
 * Drives ComposingFormatter.getComposingText with typing events for users 7, 8 and 9. Their names
 * come from a ProfilesSimpleInfo built over a SparseArray keyed by user id. Expected texts are
 * built from the app's own string and plurals resources rather than written out, so the test
 * follows their wording. Only the shape of the shortened name is checked literally.
 */
package com.vk.im.ui.formatters

import android.util.SparseArray
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.typing.ComposingType
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Who types, as the chat header words it: the kind alone in a one-to-one dialog, the names in a chat. */
@RunWith(RobolectricTestRunner::class)
class ComposingFormatterTest {

    private val context = RuntimeEnvironment.getApplication()
    private val users = listOf(
        User(id = 7, firstNameNom = "Anna", lastNameNom = "Petrova"),
        User(id = 8, firstNameNom = "Bob", lastNameNom = "Smith"),
        User(id = 9, firstNameNom = "Carl", lastNameNom = "Jung")
    )
    private val info = ProfilesSimpleInfo(SparseArray<User>().apply { users.forEach { put(it.id, it) } })

    /**
     * Makes one MsgComposing per member id, all of one kind, TEXT unless another is given.
     */
    private fun typing(vararg ids: Int, type: ComposingType = ComposingType.TEXT) = ids.map { MsgComposing(Member(MemberType.USER, it), type) }

    @Test
    fun namesWhoTypesInAChatAndOnlyTheKindInADialog() {
        val formatter = ComposingFormatter(context)
        val chat = Dialog(2000000001).apply { type = PeerType.CHAT.typeAsInt }
        val anna = formatter.getComposingText(typing(7), chat, info).toString()
        // A single typer in a chat gives the shortened name, ending in " A.", Anna's initial,
        // followed by the default typing string.
        assertEquals(context.getString(R.string.vkim_typing_default), anna.substringAfter(" A. "))

        // Three or more: one name and how many others (a quantity string), strangers left out.
        val many = formatter.getComposingText(typing(7, 8, 9, 42), chat, info).toString()
        // Of ids 7, 8, 9 and 42, only the three with profiles count. One is named, and the other
        // two give the quantity 2, used both to pick the plural form and as its number argument.
        assertEquals(context.resources.getQuantityString(R.plurals.vkim_typing_many_new, 2, anna.substringBefore(" A. ") + " A.", 2), many)

        val dialog = Dialog(8).apply { type = PeerType.USER.typeAsInt }
        // In a one-to-one dialog no name appears: an AUDIO typer yields only the default recording
        // string.
        assertEquals(context.getString(R.string.vkim_reecording_default),
            formatter.getComposingText(typing(8, type = ComposingType.AUDIO), dialog, info).toString())
    }
}
