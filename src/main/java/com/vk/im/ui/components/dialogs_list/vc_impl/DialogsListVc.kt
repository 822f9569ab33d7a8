/*
 * Owns the dialogs list layout, its RecyclerView adapter and a name formatter. showDialogs diffs
 * the presenter's models into the adapter, while showLoading and showError switch which of the
 * list, progress and error views is visible. Two paths ask for older dialogs: showDialogs when the
 * last row is the loading model, and the scroll listener whenever that row is in sight. Clicks,
 * long clicks, the error retry and menu picks go to callback, and every call tolerates a null
 * callback.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsDialog
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsLoading
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsResult
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.dialog_actions.DialogActionsListView

/**
 * The dialogs list's view: the rows that the presenter builds (State.buildDialogsList), a progress
 * while the first page loads, and the error with a retry. Clicks and scrolling go to [callback].
 */
class DialogsListVc(inflater: LayoutInflater, parent: ViewGroup?) {

    /**
     * Inflated without attaching, so the caller adds view to its parent.
     */
    val view: View = inflater.inflate(R.layout.vkim_dialogs_list, parent, false)
    private val context = view.context
    private val list: RecyclerView = view.findViewById(R.id.vkim_dialogs_list)
    private val progress: View = view.findViewById(R.id.vkim_dialogs_progress)
    private val error: TextView = view.findViewById(R.id.vkim_dialogs_error)
    private val adapter = Adapter()
    private val nameFormatter = DisplayNameFormatter()

    /** The title each dialog's row shows: the rows' profiles change in place, so a name that comes later is told by it. */
    private val shownTitles = HashMap<Int, String>()
    /**
     * The open actions menu, if any; dismissMenu clears it.
     */
    private var menu: AlertDialog? = null
    private var callback: DialogsListVcCallback? = null

    init {
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // The position is -1 when nothing is laid out, which the check below skips.
                val last = lm.findLastVisibleItemPosition()
                // The loading row at the end is in sight: older dialogs are wanted.
                if (last >= 0 && adapter.items.getOrNull(last) === DialogsListModelsLoading) {
                    // Called on every scroll step while the loading row is in sight, so
                    // onLoadHistory can run many times for one page.
                    callback?.onLoadHistory()
                }
            }
        })
        error.setOnClickListener { callback?.onErrorRetry() }
    }

    fun setCallback(callback: DialogsListVcCallback?) {
        this.callback = callback
    }

    /** The dialogs shown now, in the list's order. */
    fun getShownDialogs(): List<Dialog> = adapter.items.mapNotNull { (it as? DialogsListModelsDialog)?.dialog }

    fun showDialogs(origin: Any?, result: DialogsListModelsResult) {
        progress.visibility = View.GONE
        error.visibility = View.GONE
        list.visibility = View.VISIBLE
        // setItems diffs against the previous models, so only changed rows are rebound.
        adapter.setItems(result.models)
        if (result.models.lastOrNull() === DialogsListModelsLoading) {
            // Posted so the request runs after this layout pass; this also covers a list too short
            // to scroll, where the listener would never see the loading row.
            list.post { callback?.onLoadHistory() }
        }
    }

    /**
     * The list is hidden, not cleared, so its rows return with the next showDialogs.
     */
    fun showLoading() {
        error.visibility = View.GONE
        list.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    fun showError(throwable: Throwable) {
        progress.visibility = View.GONE
        // No dialog shown (at most the loading row, which would wait for good): the error with its retry.
        if (adapter.items.none { it is DialogsListModelsDialog }) {
            list.visibility = View.GONE
            error.visibility = View.VISIBLE
        } else {
            // With dialogs on screen the list stays, and only a toast tells of the failure.
            Toast.makeText(context, R.string.vkim_dialogs_list_error, Toast.LENGTH_SHORT).show()
        }
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    /**
     * Clearing, leaving and returning only show the progress on top of the list; hideProgress
     * hides it again.
     */
    fun onDialogClearStarted(dialog: Dialog) = showProgressOverList()

    fun onDialogLeaveStarted(dialog: Dialog) = showProgressOverList()

    fun onDialogReturnStarted(dialog: Dialog) = showProgressOverList()

    private fun showProgressOverList() {
        progress.visibility = View.VISIBLE
    }

    fun dismissMenu() {
        menu?.dismiss()
        menu = null
    }

    fun refreshVisibleItems() {
        // Rebinds every row, bypassing the diff.
        adapter.notifyDataSetChanged()
    }

    fun showPullToRefreshTip() {
        Toast.makeText(context, R.string.vkim_dialogs_pull_tip, Toast.LENGTH_SHORT).show()
    }

    /** The menu of a dialog's actions; the one picked goes to the callback. */
    fun showDialogActions(dialog: Dialog, items: List<*>) {
        // Only one menu is kept at a time.
        dismissMenu()
        // Items that are not a DialogAction are dropped, and the same filtered list feeds both the
        // labels and the lookup, so which always indexes actions.
        val actions = items.filterIsInstance<DialogAction>()
        menu = AlertDialog.Builder(context)
            .setTitle(adapter.titleOf(dialog))
            .setItems(actions.map { context.getString(titleOf(it)) }.toTypedArray()) { _, which ->
                onActionPicked(dialog, actions[which])
            }
            .show()
    }

    private fun onActionPicked(dialog: Dialog, action: DialogAction) {
        // Without a callback the pick is dropped.
        val cb = callback ?: return
        when (action) {
            DialogAction.MARK_AS_READ -> cb.onDialogMarked(dialog)
            DialogAction.NOTIFICATIONS_ON -> cb.onDialogToggled(dialog, true)
            DialogAction.NOTIFICATIONS_OFF -> cb.onDialogToggled(dialog, false)
            // CLEAR_HISTORY goes to onDialogDeleted; any action not listed here does nothing.
            DialogAction.CLEAR_HISTORY -> cb.onDialogDeleted(dialog)
            DialogAction.ALLOW_MESSAGES -> cb.onDialogMuteToggled(dialog, true)
            DialogAction.DENY_MESSAGES -> cb.onDialogMuteToggled(dialog, false)
            else -> {
            }
        }
    }

    private fun titleOf(action: DialogAction): Int = DialogActionsListView.titleOf(action)

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var items: List<Any> = emptyList()
            // Only setItems replaces it, so each diff starts from what the adapter last reported.
            private set

        fun setItems(next: List<Any>) {
            val prev = items
            items = next
            // The lambda compares the title a row shows now with the one the new model would give.
            // Example: if dialog 5 shows an old name and the new profiles give it another one, the
            // row is rebound even when the models compare equal.
            DiffUtil.calculateDiff(DialogsDiff(prev, next) { shownTitles[it.dialog.id] == nameFormatter.formatDialog(it.dialog, it.profiles) })
                .dispatchUpdatesTo(this)
        }

        fun titleOf(dialog: Dialog): String {
            val model = items.firstOrNull { it is DialogsListModelsDialog && it.dialog.id == dialog.id } as? DialogsListModelsDialog
            return if (model != null) nameFormatter.formatDialog(model.dialog, model.profiles) else nameFormatter.ellipsis
        }

        // Everything that is not a dialog model, the loading model included, uses the loading
        // layout.
        override fun getItemViewType(position: Int): Int = if (items[position] is DialogsListModelsDialog) TYPE_DIALOG else TYPE_OTHER

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_DIALOG) {
                DialogVh(inflater.inflate(R.layout.vkim_dialogs_list_item, parent, false))
            } else {
                // An anonymous holder; nothing is ever bound into it.
                object : RecyclerView.ViewHolder(inflater.inflate(R.layout.vkim_dialogs_list_loading, parent, false)) {}
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Rows that are not dialogs keep their inflated layout as is.
            if (holder is DialogVh && item is DialogsListModelsDialog) {
                holder.bind(item)
            }
        }
    }

    private inner class DialogVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.vkim_dialog_title)
        private val body: TextView = itemView.findViewById(R.id.vkim_dialog_body)
        private val counter: TextView = itemView.findViewById(R.id.vkim_dialog_counter)
        /**
         * Set by bind; a click that comes before any bind is ignored.
         */
        private var model: DialogsListModelsDialog? = null

        init {
            itemView.setOnClickListener {
                val m = model ?: return@setOnClickListener
                callback?.onDialogSelectedWithInfo(m.dialog, m.profiles)
            }
            itemView.setOnLongClickListener {
                val m = model ?: return@setOnLongClickListener false
                callback?.onDialogAction(m.dialog)
                true
            }
        }

        fun bind(m: DialogsListModelsDialog) {
            model = m
            // The title is recorded as shown, and the next diff compares against it.
            title.text = nameFormatter.formatDialog(m.dialog, m.profiles).also { shownTitles[m.dialog.id] = it }
            body.text = m.text ?: ""
            val unread = m.dialog.countUnread
            // The counter hides at 0 or below, but its text is set either way.
            counter.visibility = if (unread > 0) View.VISIBLE else View.GONE
            counter.text = unread.toString()
        }
    }

    /** Rows are the same when they show the same dialog (or the same kind of other row). */
    private class DialogsDiff(
        private val old: List<Any>,
        private val new: List<Any>,
        private val titleShown: (DialogsListModelsDialog) -> Boolean
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = old.size
        override fun getNewListSize() = new.size
        override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
            val a = old[oldPos]
            val b = new[newPos]
            // Dialog rows match by id and other rows by class, so a loading row stays the same
            // item from one list to the next.
            return if (a is DialogsListModelsDialog && b is DialogsListModelsDialog) a.dialog.id == b.dialog.id else a.javaClass == b.javaClass
        }

        override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean =
            old[oldPos] == new[newPos] && (new[newPos] as? DialogsListModelsDialog)?.let(titleShown) != false
    }

    private companion object {
        /**
         * The view types returned by getItemViewType: dialog rows and every other row.
         */
        const val TYPE_DIALOG = 0
        const val TYPE_OTHER = 1
    }
}
