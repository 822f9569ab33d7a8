/*
 * Chooses the business notification count text for a context.
 */
package com.vk.im.ui.formatters


import com.vk.im.ui.R
import android.content.Context

import com.vk.core.util.getQuantityString
object BusinessNotifyCountFormatter {

    fun getNotifyCountText(context: Context, count: Int): CharSequence = when {
        // Any nonzero count, negatives included, uses the plural form; zero uses the default
        // string.
        count != 0 -> context.getQuantityString(R.plurals.vkim_business_notify_count_many, count)
        else -> context.getString(R.string.vkim_business_notify_count_default)
    }

}
