/*
 * Wraps a RecyclerView whose LinearLayoutManager stacks from the end, with the MsgListAdapter and
 * a StickyDateController built over both. One scroll listener handles paging and visibility: each
 * scroll checks for a load-more row near the top and reports the visible messages. setEntries
 * submits the rows first. It then either jumps to the bottom or restores a ScrollParams captured
 * before the change. It refreshes the sticky date last, so the date reads the final position.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.components.viewcontrollers.msg_list.l.LabelControllerImpl
import com.vk.im.ui.components.viewcontrollers.msg_list.l.ListControllerImpl
import com.vk.im.ui.components.viewcontrollers.msg_list.l.StickyDateController

/**
 * The message list on screen: a list that starts from its bottom (the latest message), the date of
 * the day being scrolled stuck on top, and the scroll position kept over updates of the list.
 */
class MsgListVc(inflater: LayoutInflater, container: ViewGroup?) {

    val view: View = inflater.inflate(R.layout.vkim_msg_list, container, false)
    val recyclerView: RecyclerView = view.findViewById(R.id.list)
    /**
     * With stackFromEnd, a short list sits against the bottom edge.
     */
    private val layoutManager = LinearLayoutManager(view.context).apply { stackFromEnd = true }
    val adapter = MsgListAdapter(inflater, VkViewPoolProvider(inflater), VkViewPoolProvider(inflater))
    private val stickyDate: StickyDateController

    /** Where the list stands now; null while it is empty. */
    val scrollParams: ScrollParams?
        get() = captureScrollParams()

    /** Called when the list is scrolled to (or shown at) its top rows while a "load more" row stands first. */
    var onScrolledNearTop: (() -> Unit)? = null

    /** Called after a scroll with the messages on screen and how much of each is seen (see [VisibleMsgHelper]). */
    var onVisibleMsgsChanged: ((Collection<Msg>, Map<Msg, MsgVisibilityInfo>) -> Unit)? = null

    /** The last row is on screen (or the list is empty). */
    val isAtEnd: Boolean
        get() = adapter.itemCount == 0 || layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // With no item animator, changed rows show at once.
        recyclerView.itemAnimator = null
        stickyDate = StickyDateController(recyclerView, LabelControllerImpl(view), ListControllerImpl(recyclerView, layoutManager, adapter))
        stickyDate.setEnabled(true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll event, so onScrolledNearTop can fire many times in a row;
                // its listener has to tolerate repeats.
                checkNearTop()
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                val listener = onVisibleMsgsChanged
                // NO_POSITION means no rows are laid out, so nothing is reported.
                if (listener != null && first != RecyclerView.NO_POSITION) {
                    VisibleMsgHelper.updateVisibleMsgs(recyclerView, adapter, first, last, listener)
                }
            }
        })
    }

    private fun checkNearTop() {
        val first = layoutManager.findFirstVisibleItemPosition()
        // Only first positions 0 through NEAR_TOP_ROWS count; from position 6 onward nothing
        // fires.
        if (first == RecyclerView.NO_POSITION || first > NEAR_TOP_ROWS) return
        val top = adapter.getItem(0) ?: return
        // Only row 0 is checked, and only a load-more row for older messages triggers paging.
        if (top.viewType == AdapterEntryList.TYPE_LOAD_MORE && top.valueDirection == Direction.BEFORE) {
            onScrolledNearTop?.invoke()
        }
    }

    fun setCallback(callback: MsgListAdapterCallback) = adapter.setCallback(callback)

    fun setDialog(dialog: Dialog?) = adapter.setDialog(0, dialog)

    fun setMember(member: Member) = adapter.setMember(member)

    fun setMembers(profiles: ProfilesSimpleInfo) = adapter.setMembers(profiles)

    fun setSelectedIds(ids: IntSet) = adapter.setSelectedIds(ids)

    fun updateMsg(msg: Msg, flags: Int) = adapter.updateMsg(msg, flags)

    /**
     * Shows the rows; with [scrollParams] the row that was at the bottom stays where it was,
     * with [scrollToBottom] the list goes to its last row.
     */
    fun setEntries(entries: AdapterEntryList, diff: DiffUtil.DiffResult?, scrollParams: ScrollParams?, scrollToBottom: Boolean) {
        adapter.submitEntries(entries, diff)
        // scrollToBottom wins when both are given; with neither, the layout manager keeps its own
        // position.
        when {
            scrollToBottom -> scrollToBottom()
            scrollParams != null -> restoreScrollParams(scrollParams)
        }
        stickyDate.refresh()
    }

    fun scrollToBottom() {
        if (adapter.itemCount > 0) {
            recyclerView.scrollToPosition(adapter.lastPosition)
        }
    }

    fun captureScrollParams(): ScrollParams? {
        // The anchor is the bottom-most visible row, since the list grows from its end.
        val position = layoutManager.findLastVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) return null
        val child = layoutManager.findViewByPosition(position) ?: return null
        // The offset is the gap from the row's bottom to the list's bottom: a height of 1000 and a
        // child bottom of 940 give 60.
        return ScrollParams(adapter.getItemId(position), recyclerView.height - child.bottom)
    }

    fun restoreScrollParams(params: ScrollParams) {
        // If the row is no longer present, the list stays where it is.
        val position = adapter.findPositionByItemId(params.itemId)
        if (position != RecyclerView.NO_POSITION) {
            val child = layoutManager.findViewByPosition(position)
            // A row off screen has no view, so its height counts as 0.
            val height = child?.height ?: 0
            // The row's top goes to height minus offset minus row height: 1000 - 60 - 200 = 740,
            // so its bottom lands at 940 again.
            layoutManager.scrollToPositionWithOffset(position, recyclerView.height - params.offset - height)
        }
    }

    companion object {
        /** How close to the first row the list pages up. */
        private const val NEAR_TOP_ROWS = 5
    }

    fun showError(throwable: Throwable) {
        // Falls back to the exception's class name when the exception has no message.
        Toast.makeText(view.context, throwable.message ?: throwable.javaClass.simpleName, Toast.LENGTH_SHORT).show()
    }

    /** How much of a message the list shows: its visible height, and the share of it seen (see VisibleMsgHelper). */
    class MsgVisibilityInfo(var visibleHeight: Int, var itemHeight: Float?) {
        /** The share of the list's height the message takes. */
        var visibility: Float = 0f
    }
}
