/*
 * Birthday entries compare by user id, day and month only, so two profile objects of one user on
 * one date are equal.
 */
package com.vk.dto.user

/** A friend's birthday: the friend ([profile]) and the day and month (1-12) the friend was born on. */
class BirthdayEntry(val profile: UserProfile, val day: Int, val month: Int) {

    override fun equals(other: Any?) = other is BirthdayEntry && other.profile.uid == profile.uid && other.day == day && other.month == month

    /**
     * Agrees with equals; for example, uid 5, day 3 and month 4 give (5*31+3)*31+4 = 4902.
     */
    override fun hashCode() = (profile.uid * 31 + day) * 31 + month

    override fun toString() = "BirthdayEntry(uid=${profile.uid}, day=$day, month=$month)"
}
