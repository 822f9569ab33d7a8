/*
 * Builds the birthday rows of the menu from the cached current and upcoming birthday lists, in
 * that order. When any birthday exists, a header row of type 3 comes first, then one row of type 2
 * per entry; state flags mark the first row and the last row.
 */
package com.vk.menu

import com.vk.dto.user.BirthdayEntry
import com.vtosters.lite.data.Cache
import java.util.concurrent.Callable

internal object MenuItemsLoader : Callable<ArrayList<MenuViewItem>> {

    override fun call(): ArrayList<MenuViewItem> {
        val birthdays = ArrayList<BirthdayEntry>()

        var entries = Cache.getBirthdays()
        // Either cached list may be null; a null list simply contributes no entries.
        if (entries != null) {
            birthdays.addAll(entries)
        }
        entries = Cache.getUpcomingBirthdays()
        if (entries != null) {
            birthdays.addAll(entries)
        }

        val result = ArrayList<MenuViewItem>()

        // With no birthdays the result is empty, with no header row.
        if (birthdays.isNotEmpty()) {
            result.add(MenuViewItem(3, 0, null).apply {
                state = 2
            })
        }

        for (birthday in birthdays) {
            result.add(MenuViewItem(2, 0, birthday).apply {
                state = 1
            })
        }

        // Overrides the last row's state; one birthday gives header state 2, then the entry with
        // state 4.
        result.lastOrNull()?.state = 4

        return result
    }
}
