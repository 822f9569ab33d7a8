/*
 * Measures how much of each message between two adapter positions is visible inside the list and
 * reports the result through a callback. Items that share one vkId are merged into one entry.
 * Their pixel heights are then turned into fractions. Both shared maps are emptied after each
 * call, so the collections the callback gets are only valid while it runs.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import core.utils.extensions.math.roundTo
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter

object VisibleMsgHelper {

    /**
     * Keyed by vkId, so several adapter items of one message fold into one entry.
     */
    private val visibleMsgs = ArrayMap<Int, Msg>()
    /**
     * Holds visible and full heights in pixels while measuring, then fractions once the percentage
     * pass has run.
     */
    private val visibilityInfoMsg = ArrayMap<Msg, MsgListVc.MsgVisibilityInfo>()

    @JvmStatic
    fun updateVisibleMsgs(
        recyclerView: RecyclerView,
        adapter: MsgListAdapter,
        firstPosition: Int,
        lastPosition: Int,
        func: (Collection<Msg>, Map<Msg, MsgListVc.MsgVisibilityInfo>) -> Unit
    ) {
        val recyclerY1 = recyclerView.top
        val recyclerY2 = recyclerView.bottom
        val recyclerHeight = recyclerY2 - recyclerY1
        // While settling, the maps are emptied and the callback is not called at all.
        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            // Уведомлять о видимости в течение скрола - бессмысленно
            visibleMsgs.clear()
            visibilityInfoMsg.clear()
            return
        }
        // Определяем видимые реплики
        val beforeMsg = adapter.getItem(firstPosition - 1)?.valueMsg
        val afterMsg = adapter.getItem(lastPosition + 1)?.valueMsg
        for (pos in firstPosition..lastPosition) {
            val current = adapter.getItem(pos) ?: continue
            val currentMsg = current.valueMsg ?: continue
            val itemView = recyclerView.findViewHolderForAdapterPosition(pos)?.itemView ?: continue
            val viewHolderY1 = itemView.top
            val viewHolderY2 = itemView.bottom
            // Overlap of the item with the list bounds, never negative; list 0..1000 and item
            // 900..1100 give 100.
            val visibleHeight =
                (minOf(recyclerY2, viewHolderY2) - maxOf(recyclerY1, viewHolderY1)).coerceAtLeast(0)
            // Null when the message continues into an item outside the range, because its full
            // height is unknown then.
            val itemHeight = (viewHolderY2 - viewHolderY1).toFloat().takeIf {
                !(beforeMsg?.vkId == currentMsg.vkId || afterMsg?.vkId == currentMsg.vkId)
            }

            if (visibleMsgs[currentMsg.vkId] == null) {
                visibleMsgs[currentMsg.vkId] = currentMsg
                visibilityInfoMsg[currentMsg] = MsgListVc.MsgVisibilityInfo(visibleHeight, itemHeight)
            } else {
                // Сообщения может не оказаться в visibilityInfoMsg, поэтому проверяем на null
                visibilityInfoMsg[currentMsg]?.run {
                    this.visibleHeight += visibleHeight
                    if (itemHeight != null) {
                        this.itemHeight = this.itemHeight!! + itemHeight
                    }
                }
            }
        }
        // Добавляем процент видимости
        visibilityInfoMsg.forEach { (_, v) ->
            if (v == null) return@forEach
            val itemHeight = v.itemHeight
            if (itemHeight != null) {
                // Replaces the full height with the visible share of the message; for the example
                // above, 100 / 200 gives 0.5.
                v.itemHeight = (v.visibleHeight / itemHeight).roundTo(2)
            }
            // Share of the list height the message covers; 100 / 1000 gives 0.1.
            v.visibility = (v.visibleHeight / recyclerHeight.toFloat()).roundTo(2)
        }
        func(visibleMsgs.values, visibilityInfoMsg)
        // Clear tmp.
        visibleMsgs.clear()
        visibilityInfoMsg.clear()
    }
}
