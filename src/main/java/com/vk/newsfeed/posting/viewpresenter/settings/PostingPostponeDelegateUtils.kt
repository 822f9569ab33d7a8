package com.vk.newsfeed.posting.viewpresenter.settings

import com.vk.core.util.TimeUtils
import java.util.Calendar

/** The rule for the moment a postponed post goes out. */
object PostingPostponeDelegateUtils {

    /** A post can be postponed only to a moment still to come. */
    @JvmStatic
    fun isDateAllowed(cal: Calendar): Boolean = cal.after(TimeUtils.getCurrentCalendar())
}
