/*
 * Unit tests of the contacts list's rules, run under Robolectric for its main looper and
 * resources. shown builds a ContactsModel over three users and one phone contact, sets a search
 * query, and polls the model's item stream until it settles, returning names in place of person
 * rows. The other tests call ContactsListBuilder, ContactsItemDecoration and ContactsDiffCallback
 * directly on the same fixtures.
 */
package com.vk.im.ui.components.contacts

import android.os.Looper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.models.ImExperiments
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.users.User
import com.vk.im.ui.components.contacts.tasks.ContactsListBuilder
import com.vk.im.ui.components.contacts.vc.ContactsDiffCallback
import com.vk.im.ui.components.contacts.vc.ContactsItemDecoration
import com.vk.im.ui.components.contacts.vc.ContactsViews
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import com.vk.im.ui.components.contacts.vc.e.NotFoundItem
import com.vk.im.ui.views.adapter_delegate.ListItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules of the contacts list: the search filter, the orders, the section titles. */
@RunWith(RobolectricTestRunner::class)
class ContactsRulesTest {

    /**
     * Every fixture user gets the same friendStatus; only the id, the name and the last-seen time
     * and online flag differ.
     */
    private fun user(id: Int, first: String, last: String, lastSeen: Long = 0, online: Boolean = false) =
        User(id = id, firstNameNom = first, lastNameNom = last, friendStatus = 3, online = VisibleStatus(lastSeen, online))

    private val maria = user(101, "Maria", "Sokolova", lastSeen = 100)
    /**
     * Last-seen times of 100, 300 and 200 order these users 102, 103, 101 when sorted by online,
     * as the by-online assertion below expects.
     */
    private val oleg = user(102, "Oleg", "Smirnov", lastSeen = 300, online = true)
    private val olga = user(103, "Olga", "Orlova", lastSeen = 200)
    private val phone = Contact(1, "Anna (phone)", "+7900", "+7900", "Anna", 0L, null, false)

    /** The names of the people the model shows once it has settled on [query] ("" for none). */
    private fun shown(query: String): List<Any> {
        val model = ContactsModel(ImExperiments.DEFAULTS.defaultInstance,
            setOf(ContactsViews.DEFAULT, ContactsViews.CONTACTS, ContactsViews.CREATE_CHAT), false, null, emptySet())
        val info = ProfilesSimpleInfo(listOf<Profile>(maria, oleg, olga, phone))
        // The list is built sorted by name and handed to the model before the query is set, so the
        // search filters an already loaded list.
        model.updateContacts(ContactsList(ContactsListBuilder.build(info, SortOrder.BY_NAME), info, ContactsListState()), null)
        model.setSearchQuery(query)
        var items: List<ListItem> = emptyList()
        // Only the latest emission is kept; the first part of the pair is the list of rows.
        val sub = model.observeItems().subscribe { items = it.first }
        // Polls up to 3000 times with 10 ms sleeps, about 30 seconds at most, idling the main
        // looper each round. It stops once the not-found row appears or every person shown has a
        // name that holds the query, ignoring case.
        for (i in 0 until 3000) {
            shadowOf(Looper.getMainLooper()).idle()
            val people = items.filterIsInstance<ContactItem>()
            // With an empty query every name contains it, so any non-empty list of people ends the
            // wait.
            if (items.contains(NotFoundItem.INSTANCE) || (people.isNotEmpty() && people.all { it.getName().contains(query, true) })) break
            Thread.sleep(10)
        }
        sub.dispose()
        // Person rows become their names and other rows stay as objects, so callers can keep only
        // the names with filterIsInstance or compare whole rows.
        return items.map { if (it is ContactItem) it.getName() else it }
    }

    @Test
    fun searchKeepsThePeopleWhoseNameHoldsTheQuery() {
        assertEquals(listOf("Oleg Smirnov"), shown("smir").filterIsInstance<String>())
        // Two surnames end in ova; the phone contact and the third user do not match.
        assertEquals(listOf("Maria Sokolova", "Olga Orlova"), shown("ova").filterIsInstance<String>())
        // nobody: only the not-found row, the buttons gone too
        assertEquals(listOf<Any>(NotFoundItem.INSTANCE), shown("xyz"))
    }

    @Test
    fun ordersByNameOrByLastSeenWithPhoneContactsLast() {
        val info = ProfilesSimpleInfo(listOf<Profile>(olga, phone, maria, oleg))
        // Sorted by name, the phone contact's name comes first alphabetically; sorted by online,
        // it falls to the end behind the users ordered by last-seen time.
        assertEquals(listOf("Anna (phone)", "Maria Sokolova", "Oleg Smirnov", "Olga Orlova"),
            ContactsListBuilder.build(info, SortOrder.BY_NAME).map { it.name() })
        assertEquals(listOf("Oleg Smirnov", "Olga Orlova", "Maria Sokolova", "Anna (phone)"),
            ContactsListBuilder.build(info, SortOrder.BY_ONLINE).map { it.name() })
        // By hints: the hints come apart, above; the rest as by online.
        assertEquals(listOf("Oleg Smirnov", "Olga Orlova", "Maria Sokolova", "Anna (phone)"),
            ContactsListBuilder.build(info, SortOrder.BY_HINTS).map { it.name() })
    }

    @Test
    fun sectionsAreFirstLettersByNameElseAllAndContacts() {
        val decoration = ContactsItemDecoration(RuntimeEnvironment.getApplication())
        val byName = listOf(maria, oleg, olga).map { ContactItem(it, 0, emptyMap<Int, Int>()) }
        decoration.setItems(byName, SortOrder.BY_NAME)
        val letters = decoration.getSections()
        // Sections map a row position to a title. Two of the names start with O, so only position
        // 1 gets that letter and position 2 gets none.
        assertEquals(listOf(0 to "M", 1 to "O"), (0 until letters.size()).map { letters.keyAt(it) to letters.valueAt(it).toString() })

        val context = RuntimeEnvironment.getApplication()
        val byOnline = listOf(ContactItem(oleg, 1, emptyMap<Int, Int>()), ContactItem(maria, 0, emptyMap<Int, Int>()),
            ContactItem(phone, 3, emptyMap<Int, Int>()))
        decoration.setItems(byOnline, SortOrder.BY_ONLINE)
        val titles = decoration.getSections()
        // Sorted by online, the three rows open three sections in turn, titled important, all and
        // contacts.
        assertEquals(listOf(0 to context.getString(com.vk.im.ui.R.string.vkim_contacts_important),
            1 to context.getString(com.vk.im.ui.R.string.vkim_contacts_all),
            2 to context.getString(com.vk.im.ui.R.string.vkim_contacts_contacts)),
            (0 until titles.size()).map { titles.keyAt(it) to titles.valueAt(it).toString() })
    }

    /** Picking a person for a new chat changes that person's row in place, and no other. */
    @Test
    fun aPickedPersonsRowChangesInPlace() {
        val before = listOf(maria, oleg).map { ContactItem(it, 0, emptyMap<Int, Int>()) }
        // The two lists differ only in the map given to the second row, so the assertion expects
        // the diff to report row 1 as changed and nothing as inserted, removed or moved.
        val after = listOf(ContactItem(maria, 0, emptyMap<Int, Int>()), ContactItem(oleg, 0, mapOf(102 to 1)))
        val told = mutableListOf<String>()
        DiffUtil.calculateDiff(ContactsDiffCallback(before, after)).dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) { told += "insert $position" }
            override fun onRemoved(position: Int, count: Int) { told += "remove $position" }
            override fun onMoved(fromPosition: Int, toPosition: Int) { told += "move $fromPosition" }
            override fun onChanged(position: Int, count: Int, payload: Any?) { told += "change $position $count" }
        })
        assertEquals(listOf("change 1 1"), told)
    }
}
