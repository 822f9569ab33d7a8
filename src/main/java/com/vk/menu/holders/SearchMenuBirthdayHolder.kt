/*
 * Binds a birthday row: the friend's full name, a subtitle of today or of day and month, and the
 * photo when the profile has one.
 */
package com.vk.menu.holders

import android.view.View
import android.widget.TextView
import com.vk.common.holders.BaseItemHolder
import com.vk.imageloader.view.VKImageView
import com.vk.menu.R
import com.vk.menu.g.SearchMenuBirthdayItem
import com.vtosters.lite.data.Cache
import java.text.DateFormatSymbols

/** A friend's birthday: the friend's photo and name, and "Today" or the day it comes. */
class SearchMenuBirthdayHolder(view: View) : BaseItemHolder<SearchMenuBirthdayItem>(view) {

    /**
     * The month is 1-based, hence month - 1 into the locale's month names: day 5, month 3 reads "5
     * March" in an English locale. Zero days left gives the today string instead.
     */
    override fun onBind(item: SearchMenuBirthdayItem) {
        val entry = item.entry
        (findView(R.id.title) as TextView).text = entry.profile.fullName
        (findView(R.id.subtitle) as TextView).text = if (Cache.daysUntil(entry) == 0) context.getString(R.string.menu_birthday_today)
        else "${entry.day} ${DateFormatSymbols.getInstance().months[entry.month - 1]}"
        entry.profile.photo?.let { (findView(R.id.thumb) as VKImageView).load(it) }
    }
}
