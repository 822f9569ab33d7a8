/*
 * Keeps the last successful load of the friends' birthdays in one volatile list. On each call it
 * works out from that list which birthdays fall today and which fall in the coming week. The
 * getters return null until loadBirthdays has completed once. daysUntil does the date arithmetic
 * that both getters filter and sort by.
 */
package com.vtosters.lite.data

import com.vk.api.friends.FriendsGetBirthdays
import com.vk.dto.user.BirthdayEntry
import io.reactivex.Completable
import java.util.Calendar

/**
 * What the app keeps of the server's answers between screens: the friends' birthdays (friends.get
 * with their birth dates), of which the menu shows today's and the coming week's.
 */
object Cache {

    /** Days after today whose birthdays count as upcoming. */
    private const val UPCOMING_DAYS = 7

    /** Every friend's birthday as last loaded; null before the first load. */
    @Volatile
    private var birthdays: List<BirthdayEntry>? = null

    /** Loads the friends' birthdays from the server and keeps them; a failed load keeps the ones loaded before. */
    @JvmStatic
    fun loadBirthdays(): Completable = FriendsGetBirthdays().toObservable()
        .doOnNext { birthdays = it }
        .ignoreElements()
        .onErrorComplete()

    /** The friends whose birthday is today; null before the birthdays are loaded. */
    @JvmStatic
    fun getBirthdays(): List<BirthdayEntry>? = birthdays?.filter { daysUntil(it) == 0 }

    /** The friends whose birthday comes within the next week (not today), the nearest first; null before the birthdays are loaded. */
    @JvmStatic
    fun getUpcomingBirthdays(): List<BirthdayEntry>? =
        birthdays?.filter { daysUntil(it) in 1..UPCOMING_DAYS }?.sortedBy { daysUntil(it) }

    /** Days from today to the next time the birthday comes (0: today). */
    @JvmStatic
    fun daysUntil(entry: BirthdayEntry): Int {
        val today = Calendar.getInstance()
        val next = Calendar.getInstance().apply {
            // clear() drops the time fields, so both calendars sit at midnight. The day is then
            // clamped to the month's length, so a 29 February birthday becomes 28 February in a
            // non-leap year.
            clear()
            set(today.get(Calendar.YEAR), entry.month - 1, 1)
            set(Calendar.DAY_OF_MONTH, minOf(entry.day, getActualMaximum(Calendar.DAY_OF_MONTH)))
        }
        val start = Calendar.getInstance().apply {
            clear()
            set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        }
        // A date already past this year moves to next year. For example, if today is 10 March, a 5
        // March birthday is counted to 5 March of next year.
        if (next.before(start)) next.add(Calendar.YEAR, 1)
        // Half a day is added before dividing, so the result is rounded and a daylight-saving hour
        // does not lose a day. For example, 7 days minus one hour still gives 7.
        return ((next.timeInMillis - start.timeInMillis + 12 * 3600_000L) / 86_400_000L).toInt()
    }
}
