/*
 * Works out the date section headers for the message search list and hands them to the section
 * decoration, keyed by item position. Items before the first DialogItem get no header.
 */
package com.vk.im.ui.components.msg_search.vc

import android.content.Context
import android.util.SparseArray
import com.vk.core.extensions.set
import com.vk.core.util.Screen
import com.vk.im.ui.formatters.MsgDateFormatter
import com.vk.im.ui.views.SectionsItemDecoration
import java.util.Calendar

class MsgSearchDateDecoration(context: Context) : SectionsItemDecoration(context, true, true) {
    private val calendar = Calendar.getInstance()
    private val dateFormatter = MsgDateFormatter(context)

    init {
        setUpperBoundary(Screen.dp(16))
    }

    // A date header goes above the first message and above every message whose day differs from the previous one
    fun buildSectionHeaders(items: List<MsgSearchListItem>) {
        val headers = SparseArray<String>()
        // With no DialogItem, startIdx is -1, so an empty header set is applied and any earlier
        // sections are cleared.
        val startIdx = items.indexOfFirst { it is DialogItem }
        if (startIdx >= 0) {
            headers[startIdx] = dateFormatter.format((items[startIdx] as DialogItem).msg.time)
            for (i in startIdx until items.size - 1) {
                val prevMsg = (items[i] as DialogItem).msg
                val nextMsg = (items[i + 1] as DialogItem).msg

                calendar.timeInMillis = prevMsg.time
                // Messages at 23:59 and at 00:05 the next day give different values, so item i+1
                // gets its own header; two messages on the same day share one header.
                val prevDay = calendar.get(Calendar.DAY_OF_YEAR)
                calendar.timeInMillis = nextMsg.time
                val nextDay = calendar.get(Calendar.DAY_OF_YEAR)
                if (prevDay != nextDay) {
                    headers[i + 1] = dateFormatter.format(nextMsg.time)
                }
            }
        }
        setSections(headers)
    }
}
