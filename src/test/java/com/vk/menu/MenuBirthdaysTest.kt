/*
 * Checks the birthday rows of the menu tab, using users 101 and 102 from the server that
 * ApiStandIn starts, with birth dates set relative to today. After clearing MenuCache the tab is
 * opened. The rows from the birthdays header to the end of the list must show the friend born
 * today first, subtitled Today, then the one born in three days. Moving the second birthday ten
 * days out must leave a single birthday row in a fresh tab.
 */
package com.vk.menu

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.market.ShopFromMenu
import com.vk.menu.g.SearchMenuBirthdayItem
import com.vk.menu.g.SearchMenuHeaderItem
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The menu tab shows the friends' birthdays as MenuItemsLoader makes their rows: today's, then the coming week's; later ones not. */
@RunWith(RobolectricTestRunner::class)
class MenuBirthdaysTest {

    /**
     * Formats the date daysFromNow days ahead as day.month.1990, without leading zeros; Calendar
     * months start at 0, hence the + 1.
     */
    private fun bdate(daysFromNow: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysFromNow) }
        .let { "${it.get(Calendar.DAY_OF_MONTH)}.${it.get(Calendar.MONTH) + 1}.1990" }

    @Test
    fun theMenuTabShowsTodaysAndTheComingBirthdays() {
        val server = ApiStandIn.start()
        try {
            // The server's state is locked while edited, as its request threads may read it at the
            // same time.
            synchronized(server.state) {
                server.state.users[101]!!.addProperty("bdate", bdate(3))
                server.state.users[102]!!.addProperty("bdate", bdate(0))
            }
            // Clearing the cache keeps a previous test's menu from being shown.
            MenuCache.clear()
            val activity = ShopFromMenu.menuTab()
            val list = activity.findViewById<RecyclerView>(R.id.recycler)
            val adapter = list.adapter as SearchMenuAdapter
            // Takes everything from the birthdays header on, so the header plus two people gives
            // size 3.
            fun birthdays() = (0 until adapter.itemCount).map { adapter[it] }.dropWhile { it !is SearchMenuHeaderItem || it.id != R.id.menu_birthdays }
            idleUntil { birthdays().size == 3 }
            // User 102, born today, comes before user 101, born in three days.
            assertEquals(listOf("Oleg Smirnov", "Maria Sokolova"), birthdays().drop(1).map { (it as SearchMenuBirthdayItem).entry.profile.fullName })

            // The list ends with the header, today's person, then the later one, so itemCount - 2
            // is today's row.
            val position = adapter.itemCount - 2
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            assertEquals("Today", holder.itemView.findViewById<TextView>(R.id.subtitle).text.toString())

            // A birthday more than a week away is not shown.
            synchronized(server.state) { server.state.users[101]!!.addProperty("bdate", bdate(10)) }
            // A new menu tab loads the changed date from the server again.
            val again = ShopFromMenu.menuTab().findViewById<RecyclerView>(R.id.recycler).adapter as SearchMenuAdapter
            idleUntil { (0 until again.itemCount).count { again[it] is SearchMenuBirthdayItem } == 1 }
            assertEquals(1, (0 until again.itemCount).count { again[it] is SearchMenuBirthdayItem })
        } finally {
            server.stop()
        }
    }
}
